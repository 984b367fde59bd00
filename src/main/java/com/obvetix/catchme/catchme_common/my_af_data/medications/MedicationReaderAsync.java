/*
 * Fills the local medication table from a bundled JSON asset, showing a blocking progress dialog
 * while it works. loadMedications chains three steps on an io thread: a check that passes only
 * when the loaded flag is unset or the table is empty, readMedications which parses the asset, and
 * insertMedications1 which flushes the table and inserts in batches while reporting progress.
 * Dialog updates are moved to the main thread. The flag in AppInfo is set only after every batch
 * is written and cleared again on any error, so a failed load runs again on the next call.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.brimemex.utility.utils.info_classes.AppInfo;
import com.obvetix.catchme.catchme_common.database.AfDbCommon;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class MedicationReaderAsync {
    Context context;
    MedicationListReader medReader;
    AppInfo appInfo;
    MedListDbManager dbManager;
    ProgressDialog progressDialog;
    ArrayList<Medication> medications = new ArrayList<>();

    public MedicationReaderAsync(Context context) {
        this.context = context;
        medReader = new MedicationListReader(context);
        appInfo = new AppInfo(context);
        dbManager = new MedListDbManager(context);
    }

    private Callable<ObservableSource<Boolean>> isMedicationLoaded() {
        return () -> new Observable<Boolean>() {
            @Override
            protected void subscribeActual(Observer<? super Boolean> observer) {
                // Emits true when the loaded flag is unset or the table has no rows; the count
                // query runs on the io thread because of the subscribeOn below.
                observer.onNext(!appInfo.istMedicationsLoaded() || dbManager.getMedicationsCount()<1);
                observer.onComplete();
            }
        };
    }

    public Disposable loadMedications() {
        // When the check emits false the filter drops it and the stream just completes, which
        // dismisses the dialog without reading the asset.
        return Observable.defer(isMedicationLoaded()).subscribeOn(Schedulers.io())
                .filter(isMedicationLoaded -> isMedicationLoaded)
                .compose(readMedications())
                .compose(insertMedications1())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // This runs on the thread that calls loadMedications, so that call must come
                    // from the main thread with a context that can host a dialog.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setTitle("Please wait..");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                })
                .doOnDispose(() -> progressDialog.dismiss())
                .subscribe(pair -> {

                }, throwable -> {
                    // A closed database is expected here and is not logged.
                    if (throwable.getMessage() == null || !throwable.getMessage().equals("DB_CLOSED"))
                        throwable.printStackTrace();
                    // Any failure, a closed database included, clears the loaded flag so the next
                    // call tries the full load again.
                    appInfo.setMedicationsLoaded(false);
                    progressDialog.dismiss();
                }, () -> {
                    progressDialog.dismiss();
                });
    }

    private ObservableTransformer<Boolean, ArrayList<Medication>> readMedications() {
        return upstream -> upstream.flatMap(aBoolean -> Observable.<ArrayList<Medication>>create(e -> {
            // The parsed list is also kept in the medications field; the message change is posted
            // to the main thread because this subscription happens on the io thread.
            medications = medReader.getMedicationData("Medications/medications.json");
            e.onNext(medications);
            e.onComplete();
        }).doOnSubscribe(disposable -> AndroidSchedulers.mainThread().scheduleDirect(
                () -> progressDialog.setMessage("Reading medications..."))));
    }

    @SuppressLint("DefaultLocale")
    private ObservableTransformer<ArrayList<Medication>, Pair<Integer, Integer>> insertMedications1() {
        return upstream -> upstream.flatMap(medication ->
                Observable.<Pair<Integer, Integer>>create(e -> {
                    if (AfDbCommon.isOpen()) {
                        // Existing rows are flushed only once the database is found open;
                        // otherwise the stream ends with the DB_CLOSED error before anything is
                        // written.
                        dbManager.flushMedicines(); /* Flush existing medications */
                    } else {
                        e.onError(new Exception("DB_CLOSED"));
                        return;
                    }

                    // Insert in batches of 20, reporting progress every 100 rows
                    int origin = 0, size = medication.size();
                    while (origin < size) {
                        int limit = ((origin + 20) > size) ? size : (origin + 20);
                        ArrayList<ContentValues> values2insert = new ArrayList();
                        for (Medication model : medication.subList(origin, limit)) {
                            ContentValues values = new ContentValues();
                            values.put("medId", model.getMedId());
                            values.put("medName", model.getMedName());
                            values2insert.add(values);
                        }
                        // The open check is repeated for every batch, so a database closed
                        // mid-load stops with DB_CLOSED after the last written batch and the
                        // loaded flag stays unset.
                        if (AfDbCommon.isOpen()) {
                            dbManager.insertMedicines(values2insert);
                        } else {
                            e.onError(new Exception("DB_CLOSED"));
                            return;
                        }
                        // Progress goes out when origin is a multiple of 100, every fifth batch.
                        // For 250 rows the batches start at 0, 20 and so on up to 240, the last
                        // one clipped to 250, and the dialog shows 0%, 40% and 80% (100*100/250 =
                        // 40 by integer division). An empty list skips the loop, so no division by
                        // zero occurs.
                        if (origin % 100 == 0) {
                            e.onNext(new Pair(origin, size));
                        }
                        origin += 20;
                    }
                    appInfo.setMedicationsLoaded(true);
                    e.onComplete();
                }).observeOn(AndroidSchedulers.mainThread()).doOnNext(pair -> {
                    progressDialog.setMessage(
                            String.format("Loading... %d%%", ((Integer) ((Pair) pair).first) * 100 / ((Integer) ((Pair) pair).second)));
                }));
    }
}
