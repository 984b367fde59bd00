/*
 * Reads and writes the local patient store and exchanges patient data with the server for the
 * patient list screens. Local reads go straight to database managers. Server calls go through
 * web-service managers that answer through a ResultReceiver: code 1 with a non-null bundle is a
 * reply, whose JSON is read from a fixed bundle key and parsed into a WsResponse. The Observable
 * variants turn a true result into onNext and every other outcome into onError with a
 * CustomException carrying the response message. savePatientData writes a downloaded profile into
 * the section tables keyed by the patient's unique id, and generatePdf reads a stored profile back
 * out into a shared PDF.
 */
package com.obvetix.catchme.catchme_common.af_patients;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.FileProvider;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.lowagie.text.DocumentException;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataCommonDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusProfile;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.AfEpisodeDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFSummary;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFSummaryDBManager;
import com.obvetix.catchme.catchme_common.my_af_data.consultations.ConsultationDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.further_info.FurtherInfoDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayECGDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayEchoDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayLabValuesDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.MyHealthTodayObj;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataFragment;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.scores.ScoreDbManager;
import com.obvetix.catchme.catchme_common.pdf.patient_data.PdfCreator;
import com.obvetix.catchme.catchme_common.request_management.InvitationDbManager;
import com.obvetix.catchme.catchme_common.request_management.RequestManagementWsManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Builds on AfDataPresenter, whose static setActivePatient is used by resetActivePatient.
 */
public class AfPatientsPresenter extends AfDataPresenter {

    public AfPatientsPresenter() {}

    public ArrayList<Patient> getAllPatients(Context context) {
        PersonalDataBaseManager personalDataBaseManager = PersonalDataBaseManager.getInstance(context);
        return personalDataBaseManager.getAllPatientList();
    }

    public HashMap<String, DataStatusProfile> getAllPatientsDataStatus(Context context) {
        return new DataStatusDbManager(context).queryAll();
    }

    /**
     * Same store as getAllPatients but limited to patients with edit access; sendAllPatientData
     * starts from this list.
     */
    public ArrayList<Patient> getEditAccessAllPatients(Context context) {
        PersonalDataBaseManager personalDataBaseManager = PersonalDataBaseManager.getInstance(context);
        return personalDataBaseManager.getAllPatientListWithEditAccess();
    }

    public int getPatientInvitationCount(Context context) {
        return new InvitationDbManager(context).getPatientInvitationCount();
    }

    public int getReadOnlyPatientInvitationCount(Context context) {
        return new InvitationDbManager(context).getPatientReadOnlyInvitationCount();
    }

    /**
     * Passing null clears the active patient kept by AfDataPresenter.
     */
    public void resetActivePatient(Context context) {
        AfDataPresenter.setActivePatient(context, null);
    }

    /**
     * Callback form of fetchPatientData. The Handler binds to the calling thread's Looper, so this
     * must be called on a thread that has one, and the callback runs on that thread.
     */
    public void fetchSinglePatientData(final Context context, String authToken, String emailAddress, final Callback<Void, WsResponse<PatientDataProfile>> callback) throws NoInternetConnectionException {
        PatientDataWsManager.getSinglePatientData(context, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // A reply whose result is false still reaches the callback, with dataObject left
                // unset, so callers must check response.result before using it.
                if (resultCode == 1 && (resultData != null)) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    WsResponse<PatientDataProfile> response = WsResponse.init(json);
                    if (response.result) {
                        response.dataObject = PatientDataProfile.extractDataObject(json);
                    }
                    callback.callback(response);
                } else {
                    // Any other code, or a null bundle, becomes a failed response built from the
                    // context and whatever bundle arrived.
                    callback.callback(WsResponse.<PatientDataProfile>initOnFailed(context, resultData));
                }
            }
        }, authToken, emailAddress);
    }

    /**
     * Emits the whole patient map at most once. There is no subscribeOn here, so the Handler is
     * created on the subscribing thread, which must have a Looper.
     */
    public Observable<HashMap<String, PatientDataProfile>> fetchAllPatientData(final Context context, final String authToken) {
        return Observable.create(new ObservableOnSubscribe<HashMap<String, PatientDataProfile>>() {
            @Override
            public void subscribe(final ObservableEmitter<HashMap<String, PatientDataProfile>> emitter) throws Exception {
                PatientDataWsManager.getAllPatientsData(context, new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1 && resultData != null) {
                            String json = resultData.getString("com.brimemex.utils.network.result.json");
                            WsResponse<HashMap<String, PatientDataProfile>> response = WsResponse.init(json);
                            if (response.result) {
                                // The map is stored on the response as well as emitted, but only
                                // the map goes downstream.
                                response.dataObject = PatientDataProfile.extractDataObjects(json);
                                emitter.onNext(response.dataObject);
                            } else {
                                // A false result is passed on as an error with the server's message.
                                emitter.onError(new CustomException(response.message));
                            }
                        } else if (resultCode == 0 && resultData != null) {
                            // A failure code and any other code are treated alike: both become a
                            // failed response whose message goes to onError.
                            WsResponse<HashMap<String, PatientDataProfile>> response = WsResponse.initOnFailed(context, resultData);
                            emitter.onError(new CustomException(response.message));
                        } else {
                            WsResponse<HashMap<String, PatientDataProfile>> responseFailed = WsResponse.initOnFailed(context, resultData);
                            emitter.onError(new CustomException(responseFailed.message));
                        }
                        // After onNext this ends the stream with one item; after onError the
                        // emitter has already terminated, so RxJava ignores this call.
                        emitter.onComplete();
                    }
                }, authToken);
            }
        });
    }

    /**
     * Single-patient form of fetchAllPatientData with the same mapping of codes to onNext and
     * onError.
     */
    public Observable<PatientDataProfile> fetchPatientData(final Context context, final String authToken, String emailAddress) {
        return Observable.create(new ObservableOnSubscribe<PatientDataProfile> () {
            @Override
            public void subscribe(final ObservableEmitter<PatientDataProfile> emitter) throws Exception {
                PatientDataWsManager.getSinglePatientData(context, new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1 && resultData != null) {
                            String json = resultData.getString("com.brimemex.utils.network.result.json");
                            WsResponse<PatientDataProfile> response = WsResponse.init(json);
                            if (response.result) {
                                response.dataObject = PatientDataProfile.extractDataObject(json);
                                emitter.onNext(response.dataObject);
                            } else {
                                emitter.onError(new CustomException(response.message));
                            }
                        } else {
                            WsResponse<PatientDataProfile> responseFailed = WsResponse.initOnFailed(context, resultData);
                            emitter.onError(new CustomException(responseFailed.message));
                        }
                        emitter.onComplete();
                    }
                }, authToken, emailAddress);
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stores a profile downloaded from the server and marks each stored section as synced, so
     * isUnSynced will not send it straight back.
     */
    public void savePatientData(Context context, PatientDataProfile profile) {
        // The invitation lists are static on PatientDataProfile, so they are saved and set to null
        // before anything else. This runs even when the profile has no personal data, and nulling
        // them keeps a later call from saving them twice.
        if (PatientDataProfile.inviteProfileList != null) {
            (new InvitationDbManager(context)).saveAll(PatientDataProfile.inviteProfileList);
            PatientDataProfile.inviteProfileList = null;
        }
        if (PatientDataProfile.readOnlyInviteProfileList != null) {
            (new InvitationDbManager(context)).saveAll(PatientDataProfile.readOnlyInviteProfileList);
            PatientDataProfile.readOnlyInviteProfileList = null;
        }

        PersonalDataBaseManager personalDataBaseManger = PersonalDataBaseManager.getInstance(context);

        // Without personal data there is no email address to key rows by, so nothing further is
        // stored, including the research approval and auto-sync settings at the end.
        if (profile.personalData == null) {
            return;
        }
        personalDataBaseManger.insertPersonalData(profile.personalData.emailAddress, profile.personalData);
        personalDataBaseManger.markSynced(profile.personalData.emailAddress);
        // The unique id is read back after the insert and keys every section below except the AF
        // summaries.
        int patientUniqueId = personalDataBaseManger.getPatientUniqueId(profile.personalData.emailAddress);

        if (profile.furtherInfoProfile != null) {
            FurtherInfoDbHandler furtherInfoDbHandler = new FurtherInfoDbHandler(context);
            furtherInfoDbHandler.saveInfo(patientUniqueId, profile.furtherInfoProfile);
            furtherInfoDbHandler.markSynced(patientUniqueId);
        }

        if (profile.healthConditionProfile != null) {
            HealthConditionDbHandler healthConditionDbHandler = new HealthConditionDbHandler(context);
            healthConditionDbHandler.save(patientUniqueId, profile.healthConditionProfile);
            healthConditionDbHandler.markSynced(patientUniqueId);
        }

        // The echo, ECG and lab values are inserted separately but marked synced together by a
        // single call.
        if (profile.healthTodayProfile != null) {
            (new HealthTodayEchoDbManager(context)).insertEchoValue(patientUniqueId, profile.healthTodayProfile.getEchoValues());
            (new HealthTodayECGDbManager(context)).insertEcgValues(patientUniqueId, profile.healthTodayProfile.getEcgValues());
            (new HealthTodayLabValuesDbManager(context)).insertLabValues(patientUniqueId, profile.healthTodayProfile.getLabValues());
            MyHealthTodayObj.markSynced(context, patientUniqueId);
        }

        if (profile.consultationProfilesList != null) {
            ConsultationDbHandler consultationDbHandler = new ConsultationDbHandler(context);
            consultationDbHandler.saveAll(patientUniqueId, profile.consultationProfilesList);
            consultationDbHandler.markSynced(patientUniqueId);
        }

        if (profile.medicationsList != null) {
            PatientMedDbManager patientMedDbManager = new PatientMedDbManager(context);
            patientMedDbManager.insertPatientMedications(patientUniqueId, profile.medicationsList);
            patientMedDbManager.markSynced(patientUniqueId);
        }

        // Both score lists go through ScoreDbManager under the same patient id, and markSynced
        // runs after each insert.
        if (profile.mEHRAScoresList != null) {
            ScoreDbManager scoreDbManager = new ScoreDbManager(context);
            scoreDbManager.insertScores(patientUniqueId, profile.mEHRAScoresList);
            scoreDbManager.markSynced(patientUniqueId);
        }
        if (profile.strokeRistScoresList != null) {
            ScoreDbManager scoreDbManager = new ScoreDbManager(context);
            scoreDbManager.insertScores(patientUniqueId, profile.strokeRistScoresList);
            scoreDbManager.markSynced(patientUniqueId);
        }

        // AF summaries are keyed by email address rather than the unique id. The medications
        // inside each summary are also copied into the medication table, and no markSynced call
        // follows.
        if (profile.aftmSummary != null) {
            (new AFSummaryDBManager(context)).insertAFSummaries(profile.personalData.emailAddress, profile.aftmSummary);
            PatientMedDbManager patientMedDbManager = new PatientMedDbManager(context);
            for (AFSummary summary : profile.aftmSummary) {
                patientMedDbManager.insertPatientAFMedications(patientUniqueId, summary.afPatientMedicationList);
                patientMedDbManager.insertPatientOtherMedications(patientUniqueId, summary.otherMedicationList);
            }
        }

        if (profile.afEpisodesList != null) {
            AfEpisodeDbManager afEpisodeDbManager = new AfEpisodeDbManager(context);
            afEpisodeDbManager.insertAfEpisodes(patientUniqueId, profile.afEpisodesList);
            afEpisodeDbManager.markSynced(patientUniqueId);
        }

        // Data status rows are saved without any sync marking.
        if (profile.dataStatusList != null) {
            DataStatusDbManager dataStatusDbManager = new DataStatusDbManager(context);
            dataStatusDbManager.save(patientUniqueId, profile.dataStatusList);
        }

        // These two app-wide settings are overwritten on every call that gets this far, taking
        // whatever values the profile carries.
        AfDataCommonDbManager afDataCommonDbManager = new AfDataCommonDbManager(context);
        afDataCommonDbManager.setDataUserPermissionForResearch(profile.researchDataApproval);
        afDataCommonDbManager.setAutoDataSync(profile.autoSyncData);
    }

    /**
     * Empties each patient table here, with personal data last.
     */
    public void deleteAllPatientData(Context context) {
        (new FurtherInfoDbHandler(context)).flush();
        (new HealthConditionDbHandler(context)).flush();
        (new ConsultationDbHandler(context)).flush();
        (new InvitationDbManager(context)).flush();
        (new PatientMedDbManager(context)).flush();
        (new ScoreDbManager(context)).flush();
        (new HealthTodayECGDbManager(context)).flush();
        (new HealthTodayEchoDbManager(context)).flush();
        (new HealthTodayLabValuesDbManager(context)).flush();
        (new AfEpisodeDbManager(context)).flush();
        (new DataStatusDbManager(context)).flush();
        PersonalDataBaseManager personalDataBaseManger = PersonalDataBaseManager.getInstance(context);
        personalDataBaseManger.flush();
    }

    /**
     * Sends the data of every unsynced patient with edit access, one after another.
     */
    public Observable<WsResponse<PatientDataProfile>> sendAllPatientData(final Context context, final String authToken) {
        // The edit-access list is read inside subscribe, so with subscribeOn(io) the database
        // query runs off the main thread. The list is then split into patients, and patients whose
        // data is already synced are dropped. Each remaining patient's full profile is loaded from
        // the database and sent with saveToDb set to true.
        return Observable.create(new ObservableOnSubscribe<ArrayList<Patient>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Patient>> emitter) throws Exception {
                ArrayList<Patient> list = getEditAccessAllPatients(context);
                emitter.onNext(list);
                // The source emits the list once and completes, so the chain ends after the last
                // patient's request finishes or on the first error.
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .flatMapIterable(list -> list)
        .filter(patient -> PatientDataProfile.isUnSynced(context, patient.emailAddress))
        .map(patient -> PatientDataProfile.loadPatientDataFromDataBase(context, patient.emailAddress))
        .compose(sendPatientData(context, authToken, true));
    }

    /**
     * Chains the photo download from PersonalDataPresenter into saveImageInDatabase, which stores
     * the bytes only when saveToDb is true.
     */
    public Observable<byte[]> fetchPatientPhoto(Context context, String authToken, boolean saveToDb) {
        return (new PersonalDataPresenter())
                .fetchPatientPhoto(context, authToken)
                .compose(saveImageInDatabase(context, authToken, saveToDb));
    }

    /**
     * For each photo response, emits the image bytes, or an empty array when the response has no
     * image, so downstream code can tell "no photo" from a failure without an error. It reads
     * response.dataObject directly, so it relies on the response carrying a non-null patient.
     */
    public ObservableTransformer<WsResponse<Patient>, byte[]> saveImageInDatabase(final Context context, final String emailAddress, final boolean saveToDb) {
        return new ObservableTransformer<WsResponse<Patient>, byte[]>() {
            @Override
            public ObservableSource<byte[]> apply(Observable<WsResponse<Patient>> upstream) {
                return upstream.flatMap(new Function<WsResponse<Patient>, ObservableSource<byte[]>>() {
                    @Override
                    public ObservableSource<byte[]> apply(final WsResponse<Patient> response) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<byte[]>() {
                            @Override
                            public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                                if (response.dataObject.patientImage != null) {
                                    if (saveToDb) {
                                        PersonalDataBaseManager personalDataBaseManger = PersonalDataBaseManager.getInstance(context);
                                        // The photo row is keyed by the emailAddress argument
                                        // given to this transformer, not by any field of the
                                        // response.
                                        personalDataBaseManger.insertPhoto(emailAddress, response.dataObject.patientImage);
                                    }
                                    emitter.onNext(response.dataObject.patientImage);
                                } else {
                                    emitter.onNext(new byte[0]);
                                }
                                emitter.onComplete();
                            }
                        });
                    }
                }).observeOn(Schedulers.io());
            }
        };
    }

    /**
     * Sends each upstream profile to the server and emits the reply for each one that succeeds. A
     * single failure ends the whole stream with onError.
     */
    public ObservableTransformer<PatientDataProfile, WsResponse<PatientDataProfile>> sendPatientData(final Context context, final String authToken, final boolean saveToDb) {
        return new ObservableTransformer<PatientDataProfile, WsResponse<PatientDataProfile>>() {
            @Override
            public ObservableSource<WsResponse<PatientDataProfile>> apply(Observable<PatientDataProfile> upstream) {
                // observeOn(mainThread) moves each profile to the main thread before flatMap runs,
                // so the new Handler below gets the main Looper; on an io thread without a Looper,
                // creating it would throw.
                return upstream
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Function<PatientDataProfile, ObservableSource<WsResponse<PatientDataProfile>>>() {
                    @Override
                    public ObservableSource<WsResponse<PatientDataProfile>> apply(PatientDataProfile patientDataProfile) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<WsResponse<PatientDataProfile>>() {
                            @Override
                            public void subscribe(final ObservableEmitter<WsResponse<PatientDataProfile>> emitter) throws Exception {
                                PatientDataWsManager.sendPatientData(context, new ResultReceiver(new Handler()) {
                                    @Override
                                    protected void onReceiveResult(int resultCode, Bundle resultData) {

                                        // A success code with a true result emits the parsed
                                        // response. A false result, or any other code, becomes
                                        // onError with a CustomException.
                                        if (resultCode == 1 && resultData != null) {
                                            String json = resultData.getString("com.brimemex.utils.network.result.json");
                                            WsResponse<PatientDataProfile> response = WsResponse.init(json);
                                            if (response.result) {
                                                emitter.onNext(response);
                                            } else {
                                                emitter.onError(new CustomException(response.message));
                                            }
                                        } else {
                                            WsResponse<PatientDataProfile> responseFailed = WsResponse.initOnFailed(context, resultData);
                                            emitter.onError(new CustomException(responseFailed.message));
                                        }
                                        emitter.onComplete();
                                    }
                                }, authToken, patientDataProfile, saveToDb);
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Sends a viewing invitation for one patient to another healthcare professional. Both outcomes
     * reach the callback as a raw WsResponse, with no data object parsed.
     */
    public void sendViewingRequestHcpToHcp(final Context context, final String authToken, String emailAddress, String patientEmailAddress, final Callback<Void, WsResponse> callback) throws NoInternetConnectionException {
        RequestManagementWsManager.sendViewingInvitationToAnotherHcp(context, authToken, emailAddress, patientEmailAddress, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1 && resultData != null) {
                    String json = resultData.getString("com.brimemex.utils.network.result.json");
                    WsResponse response = WsResponse.init(json);
                    callback.callback(response);
                } else {
                    WsResponse responseFailed = WsResponse.initOnFailed(context, resultData);
                    callback.callback(responseFailed);
                }
            }
        });
    }

    /**
     * Renders a stored patient's data to a PDF in the temp folder and returns a content URI for
     * sharing, or null if writing or parsing fails. Callers must check for null.
     */
    public Uri generatePdf(Context context, PatientListItem listItem, String hcpName) {
        PatientDataProfile patientDataProfile = PatientDataProfile.loadPatientDataFromDataBase(context, listItem.emailAddress);
        // wrapDataForPdf must return text that parses as a JSON array, or the JSONException branch
        // returns null.
        String formattedJson =  patientDataProfile.wrapDataForPdf(context);

        String email = listItem.emailAddress;
        // An address that fails the email pattern is printed as an empty string, while the
        // original still keys the database lookup above.
        if (!listItem.emailAddress.matches(PersonalDataFragment.emailRegularExpression)) {
            email = "";
        }

        PdfCreator pdfCreator = new PdfCreator(context, listItem.firstName + " " + listItem.lastName + ", " + listItem.gender, email, hcpName);
        try {
            File dir = ConstantsPaths.getTempPdfPath(context);
            // The file name comes only from first and last name, so two patients named the same
            // share one file and the later PDF overwrites the earlier one.
            File file = new File(dir,  listItem.firstName + "_" + listItem.lastName +  "_data.pdf");

            // The URI uses a fixed provider authority, which has to match a FileProvider declared
            // for that authority in the app. Read permission is granted to the app's own package.
            Uri contentUri = FileProvider.getUriForFile(context, "com.obvetix.catchme.hcp.fileprovider", file);
            context.grantUriPermission(context.getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The PDF is written to the same path the URI points at, so the returned URI is only
            // valid once this call succeeds.
            pdfCreator.createPdf(file.getAbsolutePath(), context.getString(R.string.catchmePdfPageTitle), new JSONArray(formattedJson));
            return  contentUri;
        } catch (IOException | DocumentException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after an exception was caught and printed.
        return null;
    }
}
