package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.AfComments;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;
import com.obvetix.catchme.catchme_common.pdf.aftm_pdf_gen.PDFJsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This is the presenter class for the MVP pattern which will act as a controller between model and view class
 */
public class AFSummaryPresenter extends AfDataPresenter {
    /**
     * Row markers mixed into medicationView as boxed Integers. String rows are section titles,
     * PatientMedication rows are medicines and an AfComments row holds the comments.
     */
    private final int MED_ITEM = 99;//signifies that item is a med
    private final int MED_HEADER = 2;
    private final int MED_TITLE = 1;
    private final int MED_COMMENT = 3;
    private final int MED_ADD_OTHER = 4;

    ArrayList<Object> medicationView;
    HashMap<String,PatientMedication> otherMedications;
    String selectedDate;
    AFSummaryDBManager afDbSummaryManager;

    /**
     * Must run before the other methods, because it creates the DB manager and the duplicate map
     * that addMedications and the save path use.
     */
    public void setContext(Context dbContext) {
        afDbSummaryManager = new AFSummaryDBManager(dbContext);
        otherMedications = new HashMap<>();
    }

    /**
     * timePeriod is passed straight to the DB manager. The fragment sends spinner positions 0 to 4
     * for all, day, week, month and year.
     */
    public ArrayList<String>  getAllSummaryDates(int timePeriod){
        ArrayList<String> dateList=new ArrayList<>();
        dateList.addAll(afDbSummaryManager.getAllSummaryDates(patientInfo.emailAddress,timePeriod));
        return dateList;
    }

    //Get All medications for a particular date for AF med,rhythm, rate, others
    public ArrayList<Object> getAllMedicationsList(String date) {
        // Kept for saveSummarySection and getPdfJSONData, which reload sections 1 to 3 for this
        // date. The date comes in day-month-year order and is converted to year-month-day for
        // every DB query.
        selectedDate = date;
        medicationView = new ArrayList<>();
        // Each section is a title String, then a MED_HEADER marker, then its medicines. Section
        // ids 1 to 4 are stroke prevention, rate, rhythm and other.
        medicationView.add("Stroke prevention therapy");
        medicationView.add(MED_HEADER);
        medicationView.addAll(getSavedMedications(1, MyDateFormatter.getYyyyMmDdFromDdMmYyyy(date)));
        medicationView.add("Rate control therapy");
        medicationView.add(MED_HEADER);
        medicationView.addAll(getSavedMedications(2, MyDateFormatter.getYyyyMmDdFromDdMmYyyy(date)));
        medicationView.add("Rhythm control therapy");
        medicationView.add(MED_HEADER);
        medicationView.addAll(getSavedMedications(3, MyDateFormatter.getYyyyMmDdFromDdMmYyyy(date)));
        medicationView.add("Other Medications");
        medicationView.add(MED_HEADER);
        ArrayList<PatientMedication> oMedications = getSavedMedications(4, MyDateFormatter.getYyyyMmDdFromDdMmYyyy(date));
        medicationView.addAll(oMedications);
        // Other medicines are also indexed by medId, so addMedications can reject one already
        // listed.
        otherMedications.clear();
        Iterator<PatientMedication> medicationIterator = oMedications.iterator();
        while (medicationIterator.hasNext()) {
            PatientMedication patientMedication = medicationIterator.next();
            otherMedications.put(patientMedication.getMedId(), patientMedication);//store in the hash to avoid duplications
        }
        // Marker row for the add-other control, after the last other medicine. addMedications
        // inserts new ones at an index the caller gives.
        medicationView.add(MED_ADD_OTHER);
        medicationView.add("Next Steps/Comments");
        {
            AfComments afComments = new AfComments();
            afComments.comments = afDbSummaryManager.getAFSummary(patientInfo.emailAddress, (MyDateFormatter.getYyyyMmDdFromDdMmYyyy(date)));
            medicationView.add(afComments);
        }
        return medicationView;
    }

    //check if other medication is duplicate ,return -99 if duplicate, otherwise the index it was added at
    public int addMedications(PatientMedication patientMedication, int index) {//update views
        if (otherMedications.containsKey(patientMedication.getMedId())){
            index = -99;//return if duplicate
        }else {
            otherMedications.put(patientMedication.getMedId(),patientMedication);//store in the hash to avoid duplications
            medicationView.add(index, patientMedication);
        }
        return index;
    }

    //get all the saved medications of a user for a date
    public ArrayList<PatientMedication> getSavedMedications(int sec_id, String savedDate) {
        ArrayList<PatientMedication> pMedications;
        pMedications = afDbSummaryManager.getAllMedications(patientInfo.emailAddress, savedDate, sec_id);
        return pMedications;
    }

    /**
     * Depends on selectedDate from getAllMedicationsList. All local inserts happen before the
     * send, and only the send path can throw NoInternetConnectionException.
     */
    public void saveSummarySection(final Context context,String Notes,final Callback<Void,WsResponse> callback) throws NoInternetConnectionException {
        PatientMedDbManager pmDbManager=new PatientMedDbManager(context);
        AFSummary afSummary=new AFSummary();//afsummary object for sending info
        final ArrayList<PatientMedication> newMedicationList=new ArrayList<>();
        //set the summary info
        {
            afSummary.summaryNote=Notes;//summary note
            // The created date is today in year-month-day order. AFTMWsManager converts it back to
            // day-month-year for the timestamp.
            afSummary.createdDate=MyDateFormatter.getYyyyMmDdFromDdMmYyyy(MyDateFormatter.getDateTime());//summary created date
            afDbSummaryManager.insertAFSummary(patientInfo.emailAddress,afSummary);//todo need to check if count >0 dont insert
        }
        //Store and prepare other medications for sending
        Iterator iterator=otherMedications.values().iterator();
        while (iterator.hasNext()){
            PatientMedication medication=(PatientMedication) iterator.next();
            afDbSummaryManager.insertPatientMedication(patientInfo.emailAddress,medication);//keep a copy
            // The section is 2 only for the general medication DB insert and is then restored to
            // 4. The objects kept in otherMedications, the PDF data and the request therefore all
            // still carry 4.
            medication.setSection(2);//change to medication general
            pmDbManager.insertPatientMedication(patientInfo.uniqueId,medication);//store in medication db with section id 2
            newMedicationList.add(medication);//add to the list so that only these medications will be sent
            medication.setSection(4);//change back to local medication value
        }
        //Get AF medications (without save)
        for (int i=1;i<=3;i++){//only take saved medications
            ArrayList<PatientMedication> sectionMedications=getSavedMedications(i, MyDateFormatter.getYyyyMmDdFromDdMmYyyy(selectedDate));
            afSummary.afPatientMedicationList.addAll(sectionMedications);//update the medications for AF tab
            Iterator<PatientMedication> patientMedicationIterator=sectionMedications.iterator();
            while (patientMedicationIterator.hasNext()){
                PatientMedication patientMedication=patientMedicationIterator.next();
                int section=patientMedication.getSection();
                patientMedication.setSection(1);//change to medication AF
                pmDbManager.insertPatientMedication(patientInfo.uniqueId,patientMedication);//other medications
                patientMedication.setSection(section);//back to its AF section for sending
            }
        }
        //connect to webservice and send the data ,callback
        sendAftmMedications(context, afSummary, newMedicationList, patientInfo.emailAddress, loginUser.emailAddress,callback);
    }

    //method for sending aftm data to ws
    public void sendAftmMedications(final Context context,AFSummary afSummary,ArrayList<PatientMedication> newMedicationList,String patientEmailAddress,String hcpEmailAddress,final Callback<Void,WsResponse> callback) throws NoInternetConnectionException{
        // new Handler() binds to the calling thread's Looper. This must be called on a Looper
        // thread, normally the main thread, and the callback runs there.
        AFTMWsManager.send(context, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Only result code 1 with a bundle counts as success. Anything else, including a
                // null bundle, goes to the failure path.
                if (resultCode == 1 && resultData != null) {
                    String jsonString = resultData.getString("com.brimemex.utils.network.result.json");
                    callback.callback(WsResponse.init(jsonString));
                } else {//add fail behavior here
                    callback.callback(WsResponse.initOnFailed(context, resultData));
                }
            }
        }, patientEmailAddress, hcpEmailAddress, newMedicationList, afSummary);
    }

    /**
     * Order is AF sections 1 to 3 from the DB, then other medicines from the map, whose order
     * HashMap does not fix. Needs selectedDate to be set.
     */
    public PDFJsonData getPdfJSONData(String nextSteps){
       ArrayList<PatientMedication> medicationList=new ArrayList<>();

        medicationList.addAll(getSavedMedications(1, MyDateFormatter.getYyyyMmDdFromDdMmYyyy(selectedDate)));
        medicationList.addAll(getSavedMedications(2, MyDateFormatter.getYyyyMmDdFromDdMmYyyy(selectedDate)));
        medicationList.addAll(getSavedMedications(3, MyDateFormatter.getYyyyMmDdFromDdMmYyyy(selectedDate)));
        medicationList.addAll(otherMedications.values());

        PDFJsonData pdfJsonData=new PDFJsonData(medicationList,nextSteps);
        return pdfJsonData;
    }
}
