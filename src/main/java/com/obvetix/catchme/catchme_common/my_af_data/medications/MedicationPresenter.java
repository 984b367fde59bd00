/*
 * Backs the medication screens: it answers list and search queries against the medication table,
 * keeps the patient's chosen medications in two maps keyed by medication id for section 1 and
 * section 2, and builds a flat row list for display from them. Local changes go to the patient
 * medication table, and removals are also queued as "medId#section" keys so the next server save
 * can send deletes before uploading the stored list. setPresenterContext must run before the other
 * methods, since it creates the managers, maps and queue they use. Plans fetched from the server
 * are written back into the same local table.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.my_af_data.AFDatabaseHelper;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;

import java.util.ArrayList;
import java.util.HashMap;

public class MedicationPresenter extends AfDataPresenter {
    Context mContext;
    /**
     * Markers stored in medicationView as boxed Integers for title, header and add rows, told
     * apart from PatientMedication entries by their type.
     */
    public final int MED_ITEM = 0;
    public final int MED_HEADER = 1;
    public final int MED_TITLE_AF = 2;
    public final int MED_TITLE_OTHER = 3;
    public final int MED_ADD_AF = 4;
    public final int MED_ADD_OTHER = 5;
    MedListDbManager medListDbManager;
    PatientMedDbManager patientMedDbManager;
    HashMap<String, PatientMedication> afMedications;
    HashMap<String, PatientMedication> otherMedications;
    /**
     * Flat display list built by getMedicationArrayList; it stays null until that method runs, and
     * addMedications needs it.
     */
    ArrayList<Object> medicationView;
    ArrayList<String> deleteFromServerList;
    private AFDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public MedicationPresenter() {

    }

    /**
     * The context is not stored here; setPresenterContext must still be called before use.
     */
    public MedicationPresenter(Context context) {

    }

    public ArrayList<Medication> getAllMedications(int startRow, int limit) {
        return medListDbManager.getAllMedications(startRow, limit);
    }

    public ArrayList<Medication> getSearchedMedications(String medicatonName) {
        return medListDbManager.getSearchedMedications(medicatonName);
    }

    /**
     * Order is TITLE_AF, HEADER, each section 1 medication, ADD_AF, TITLE_OTHER, HEADER, each
     * section 2 medication, ADD_OTHER, so with no medications the list has 6 rows. Items within a
     * section follow HashMap iteration order, not the order they were added.
     */
    public ArrayList<Object> getMedicationArrayList() {
        medicationView = new ArrayList<>();
        medicationView.add(MED_TITLE_AF);
        medicationView.add(MED_HEADER);
        for (PatientMedication medication : afMedications.values()) {
            medicationView.add(medication);
        }
        medicationView.add(MED_ADD_AF);
        medicationView.add(MED_TITLE_OTHER);
        medicationView.add(MED_HEADER);
        for (PatientMedication medication : otherMedications.values()) {
            medicationView.add(medication);
        }
        medicationView.add(MED_ADD_OTHER);
        return medicationView;
    }

    public void setPresenterContext(Context context) {
        this.mContext = context;

        medListDbManager = new MedListDbManager(context);
        afMedications = new HashMap<>();
        otherMedications = new HashMap<>();
        dbHelper = AFDatabaseHelper.getInstance(mContext);
        patientMedDbManager = new PatientMedDbManager(context);
        deleteFromServerList = new ArrayList<>();
    }

    public int addMedications(PatientMedication medication) {

        // Re-adding a medication that was deleted earlier cancels its pending server delete.
        if (deleteFromServerList.contains(medication.medId + "#" + medication.section)) {
            deleteFromServerList.remove(medication.medId + "#" + medication.section);
        }
        // A medication goes just after the last one of its section, where the title's index plus 2
        // skips the title and header rows. E.g. with three section 1 items, TITLE_AF is at 0 and a
        // new one goes to 0+2+3=5, in front of ADD_AF; in that layout with no section 2 items
        // TITLE_OTHER is at 6, so a section 2 item goes to 8, in front of ADD_OTHER.
        if (medication.section == 1 && !afMedications.containsKey(medication.medId)) {
            int updateIndex = medicationView.indexOf(MED_TITLE_AF) + 2 + afMedications.size();
            medicationView.add(updateIndex, medication);
            afMedications.put(medication.medId, medication);
            return updateIndex;
        } else if (medication.section == 2 && !otherMedications.containsKey(medication.medId)) {
            int updateIndex = medicationView.indexOf(MED_TITLE_OTHER) + 2 + otherMedications.size();
            medicationView.add(updateIndex, medication);
            otherMedications.put(medication.medId, medication);
            return updateIndex;
        }
        // -99 means nothing was inserted: the section is neither 1 nor 2, or that id is already in
        // its section.
        return -99;
    }

    public void getSavedMedications() {
        // Rows in other sections are skipped, a later row with the same medId replaces an earlier
        // one in its map, and entries already in the maps stay unless overwritten.
        ArrayList<PatientMedication> patientMedications = patientMedDbManager.getAllMedications(patientInfo.uniqueId);
        for (PatientMedication patientMedication : patientMedications) {
            if (patientMedication.getSection() == 1) {
                afMedications.put(patientMedication.medId, patientMedication);
            } else if (patientMedication.getSection() == 2) {
                otherMedications.put(patientMedication.medId, patientMedication);
            }
        }
    }

    /**
     * Every medication in both maps is written for the current patient, whether or not it changed.
     */
    public void saveMedications() {
        for (PatientMedication patientMedication : afMedications.values()) {
            patientMedDbManager.insertPatientMedication(patientInfo.uniqueId, patientMedication);

            Log.i("Med When", patientMedication.getWhen() + "");
        }

        for (PatientMedication patientMedication : otherMedications.values()) {
            patientMedDbManager.insertPatientMedication(patientInfo.uniqueId, patientMedication);
        }
    }

    /**
     * The local row is deleted at once, while the server hears of it only on the next
     * saveMedicationsDataToServer.
     */
    public void deleteMedication(int section, String medId) {
        deleteFromServerList.add(medId + "#" + section);
        patientMedDbManager.deleteMedication(patientInfo.uniqueId, section, medId);
    }

    public void saveMedicationsDataToServer(Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        dbHelper.openToWrite();
        // The upload list comes from the local table, not from the in-memory maps.
        ArrayList<PatientMedication> patientMedications = patientMedDbManager.getAllMedications(patientInfo.uniqueId);
        if (deleteFromServerList.size() > 0) {
            // A copy is iterated because each successful delete callback removes its key from the
            // live list. Each key splits into medId and section, e.g. "A12#2" gives "A12" and "2".
            for (String s : new ArrayList<>(deleteFromServerList)) {
                String[] parts = s.split("#");
                // The deletes are sent without waiting for them, the save below goes out straight
                // away, and the callback can run once for each failed delete as well as once for
                // the save.
                PatientMedicationWSManager.deleteMedication(mContext, new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1 && resultData != null) {
                            resultData.getString("com.brimemex.utils.network.result.json");
                            deleteFromServerList.remove(s);

                        } else {
                            callback.callback(WsResponse.initOnFailed(mContext, resultData));
                        }
                    }
                }, patientInfo.emailAddress, parts[0], parts[1]);
            }
            // A queued key is removed only when its delete request succeeds, so failed ones stay
            // queued for the next save.
        }
        // A result code of 1 with a bundle counts as success and its JSON string becomes the
        // WsResponse; anything else goes through initOnFailed.
        PatientMedicationWSManager.save(mContext, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String resultString = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(resultString));
                } else {
                    callback.callback(WsResponse.initOnFailed(mContext, resultData));
                }
            }
        }, "", patientInfo.emailAddress, patientMedications);

    }

    public void getMedicationPlan(String emailAddress, Callback<Void, WsResponse<ArrayList<PatientMedication>>> callback) throws NoInternetConnectionException {
        PatientMedicationWSManager.fetch(mContext, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String resultString = resultData.getString("com.brimemex.utils.network.result.json");
                    WsResponse<ArrayList<PatientMedication>> response = WsResponse.init(resultString);
                    // dataObject is parsed only when the server reports success; otherwise it
                    // stays as WsResponse.init left it.
                    if (response.result)
                        response.dataObject = PatientMedication.extractDataFromWsResponse(resultString);
                    callback.callback(response);

                } else {
                    callback.callback(WsResponse.initOnFailed(mContext, resultData));
                }
            }
        }, emailAddress);
    }

    /**
     * After a successful fetch each server medication is inserted into the local table on a
     * background thread, then the callback gets null on the main thread and the first medication's
     * name appears as a toast. When the server reports failure no AsyncTask starts and the
     * callback is not called.
     */
    public void syncMedicationPlan(Callback callback) throws NoInternetConnectionException {
        getMedicationPlan(patientInfo.emailAddress, new Callback<Void, WsResponse<ArrayList<PatientMedication>>>() {
            @Override
            public Void callback(WsResponse<ArrayList<PatientMedication>> response) {
                if (response.result) {
                    new AsyncTask<ArrayList<PatientMedication>, Void, ArrayList<PatientMedication>>() {
                        @Override
                        protected ArrayList<PatientMedication> doInBackground(ArrayList<PatientMedication>... arrayLists) {
                            for (PatientMedication medication : arrayLists[0]) {
                                patientMedDbManager.insertPatientMedication(patientInfo.uniqueId, medication);
                            }
                            return arrayLists[0];
                        }

                        @Override
                        protected void onPostExecute(ArrayList<PatientMedication> patientMedications) {
                            callback.callback(null);
                            super.onPostExecute(patientMedications);
                            if (!patientMedications.isEmpty()) {
                                Toast.makeText(mContext, patientMedications.get(0).medName, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute(response.dataObject);
                }
                return null;
            }
        });
    }
}
