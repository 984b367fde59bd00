/*
 * Drives the AF treatment manager screen by reading the patient's stored records through
 * InterconnectionManager, keeping the screen's inputs in the RateControl, RhythmControl and
 * StrokePrevention holders, and pushing each computed text to AFTMView. setContext must run first,
 * because it builds those holders and the summary database manager. Symptom answers set ehraScore,
 * which the rate and rhythm calculations then read. The creatinine and eGFR setters store values
 * that getAntiCoagulationResult turns into a lookup code. Three medication lists, one per section,
 * are created by getSectionalArrayList, filled by addMedications and setMedicationValues, and
 * written out by saveMedicationsToDb.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import android.content.Context;
import android.util.Log;

import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.InterconnectionManager;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFSummaryDBManager;
import com.obvetix.catchme.catchme_common.my_af_data.further_info.FurtherInfoProfile;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionProfile;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.MyHealthTodayObj;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * patientInfo, with its uniqueId and emailAddress, comes from AfDataPresenter. Most public
 * calculations report to aftmView instead of returning their result; the exceptions return counts,
 * an index or a code.
 */
public class AFTMPresenter extends AfDataPresenter {
    /**
     * One answer per symptom question, four in all, where -1 means not answered; setSymptomScore
     * fills it from the stored record and analyseSymptomScore from the screen.
     */
    public int[] symptomScore = new int[]{-1,-1,-1,-1};
    AFTMView aftmView;
    RateControl rateControl;
    RhythmControl rhythmControl;
    /**
     * Encoded mEHRA class: 1, 21 for 2a, 22 for 2b, 3 and 4. It stays 0 until analyseSymptomScore
     * sets it, and calculateRateControl and calculateRhythmControl both branch on it.
     */
    int ehraScore;
    StrokePrevention strokePrevention;
    /**
     * Per-section medication lists for stroke prevention, rate control and rhythm control; each
     * stays null until getSectionalArrayList creates it.
     */
    ArrayList<PatientMedication> strokeMeds;
    ArrayList<PatientMedication> rateMeds;
    ArrayList<PatientMedication> rhythmMeds;
    AFSummaryDBManager afDbSummaryManager;

    /**
     * The holders and afDbSummaryManager are created only here, so this must run before any
     * calculation; calling it again replaces all entered inputs with fresh holders.
     */
    public void setContext(Context context, AFTMView view){
        this.aftmView = view;
        rateControl = new RateControl();
        rhythmControl = new RhythmControl();
        strokePrevention = new StrokePrevention();
        afDbSummaryManager = new AFSummaryDBManager(context);
    }

    /**
     * Loads the patient's other tabs and hands them to the view in one call, using both uniqueId
     * and emailAddress from patientInfo as keys. The symptom record is parsed here so the
     * questions come up prefilled.
     */
    public void getInterconnections(Context context){
//        Given Stroke Risk
        InterconnectionManager.getStrokeRiskScore(patientInfo.uniqueId, context);

//        Recorded Symptom Score
        setSymptomScore(InterconnectionManager.getSymptomScore(patientInfo.uniqueId, context).getScoreJson());

//        Health Condition Tab
        HealthConditionProfile healthConditionProfile = InterconnectionManager.getHealthCondition(patientInfo.emailAddress, context);

        // Read by uniqueId, while the health condition and further info records are read by
        // emailAddress.
        MyHealthTodayObj healthTodayObj = InterconnectionManager.getHealthToday(patientInfo.uniqueId, context);

        FurtherInfoProfile furtherInfoProfile = InterconnectionManager.getFurtherInfo(patientInfo.emailAddress, context);
        aftmView.setInterconnections(healthConditionProfile, healthTodayObj, furtherInfoProfile, patientInfo);
    }

    /**
     * An empty response leaves symptomScore and the view untouched. Otherwise backslashes are
     * dropped, the first and last characters are stripped and the rest is wrapped in brackets, so
     * text whose outer two characters enclose comma-separated objects becomes a JSON array with
     * one object per question, in order.
     */
    private void setSymptomScore(String response) {
        if (!response.equals("")) {

            response = response.replaceAll("\\\\","");
            response = response.substring(1,(response.length()-1));
            response = "["+response+"]";

            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(response);
                for(int i=0;i<jsonArray.length();i++){

                    // An empty cellIndex keeps -1, the unanswered mark.
                    int symptomType = -1;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if(!jsonObject.getString("cellIndex").equals("")) {
                        symptomType = Integer.parseInt(jsonObject.getString("cellIndex"));
                    }

                    // Swaps 0 and 1 and keeps every other value, so cellIndex "0" is stored as 1,
                    // "1" as 0 and "2" as 2.
                    if(symptomType == 0){
                        symptomType = 1;
                    } else if(symptomType == 1){
                        symptomType = 0;
                    }
                    symptomScore[i] = symptomType;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent once after the loop, with -1 left in any slot the record has no entry for.
            aftmView.initSymptomScore(symptomScore);
        }
    }

    /**
     * Inserts each entry of the three lists, stroke then rate then rhythm, under the patient's
     * email address. The lists exist only after getSectionalArrayList has run for 1, 2 and 3.
     */
    public void saveMedicationsToDb(){
        for(PatientMedication patientMedication : strokeMeds){
            afDbSummaryManager.insertPatientMedication(patientInfo.emailAddress, patientMedication);
        }

        for(PatientMedication patientMedication : rateMeds){
            afDbSummaryManager.insertPatientMedication(patientInfo.emailAddress, patientMedication);
        }

        for(PatientMedication patientMedication : rhythmMeds){
            afDbSummaryManager.insertPatientMedication(patientInfo.emailAddress, patientMedication);
        }
    }

    /**
     * position picks the list: 1 stroke, 2 rate, 3 rhythm. Returns the list's new size, -99 when
     * an entry with the same medId is already there (nothing is added), and 0 for any other
     * position, also without adding. Example: adding to a rate list of two entries returns 3.
     */
    public int addMedications(PatientMedication patientMedication, int position) {
        int size = 0;
        if(position == 1){
            boolean alreadyAdded = false;
            // The scan doesn't stop at the first match; the flag only records that one exists.
            for(PatientMedication patientMedicationTemp : strokeMeds){
                if (patientMedicationTemp.getMedId().equals(patientMedication.getMedId())){
                    alreadyAdded = true;
                }
            }

            if (alreadyAdded){
                return -99;
            } else {
                strokeMeds.add(patientMedication);
                size = strokeMeds.size();
            }
        } else if(position == 2){
            boolean alreadyAdded = false;
            for(PatientMedication patientMedicationTemp : rateMeds){
                if (patientMedicationTemp.getMedId().equals(patientMedication.getMedId())){
                    alreadyAdded = true;
                }
            }

            if (alreadyAdded){
                return -99;
            } else {
                rateMeds.add(patientMedication);
                size = rateMeds.size();
            }
        } else if(position == 3){
            boolean alreadyAdded = false;
            for(PatientMedication patientMedicationTemp : rhythmMeds){
                if (patientMedicationTemp.getMedId().equals(patientMedication.getMedId())){
                    alreadyAdded = true;
                }
            }

            if (alreadyAdded){
                return -99;
            } else {
                rhythmMeds.add(patientMedication);
                size = rhythmMeds.size();
            }
        }
        return size;
    }

    /**
     * Each call replaces the section's list with a new empty one, dropping entries added before.
     * It returns that same object, so items the caller adds to it are the ones addMedications
     * checks and saveMedicationsToDb writes. A loopCount other than 1, 2 or 3 gives null.
     */
    public ArrayList<PatientMedication> getSectionalArrayList(int loopCount){
        if(loopCount == 1){
            strokeMeds = new ArrayList<>();
            return strokeMeds;
        } else if(loopCount == 2){
            rateMeds = new ArrayList<>();
            return rateMeds;
        } else if(loopCount == 3){
            rhythmMeds = new ArrayList<>();
            return rhythmMeds;
        } else {
            return null;
        }
    }

    /**
     * Records one answer and builds the explainer shown for it. Answering 0 sets ehraScore by the
     * question index; answering 1 at the last question gives mEHRA 4. Example: position 2 with
     * itemVal 0 sets symptomScore[2] and [3] to 0, ehraScore to 22 and the 2b text. Any other
     * answer leaves ehraScore as it was and sends an empty explainer.
     */
    public void analyseSymptomScore(int position, int itemVal){
        symptomScore[position] = itemVal;
        String explainerText = "";
        if(itemVal == 0){

            // Earlier answers are left as they are; only this position and the later ones are
            // cleared to 0.
            for(int i=position;i<symptomScore.length;i++){
                symptomScore[i] = 0;
            }

            switch (position){

                case 0 :
                    explainerText = "No symptoms, AF does not cause any symptoms (mEHRA Score 1)";
                    ehraScore = 1;
                    break;

                case 1 :
                    explainerText = "Mild symptoms, normal daily activity not affected by symptoms related to AF (mEHRA Score 2a)";
                    ehraScore = 21;
                    break;

                case 2 :
                    explainerText = "Moderate symptoms, normal daily activity not affected by symptoms related to AF, but patient troubled by symptoms (mEHRA Score 2b)";
                    ehraScore = 22;
                    break;

                case 3 :
                    explainerText = "Severe symptoms, normal daily activity affected by symptoms related to AF (mEHRA Score 3)";
                    ehraScore = 3;
                    break;
            }
        } else {

            // Only the value 1 at the last position sets mEHRA 4; any other nonzero answer changes
            // nothing but the stored slot.
            if(itemVal == 1 && position == 3){
                explainerText = "Disabling symptoms, normal daily activity discontinued (mEHRA Score 4)";
                ehraScore = 4;
            }
        }

        aftmView.setSymptomScores(position, explainerText, symptomScore, itemVal);
    }

    /**
     * Chooses advice from the resting heart rate, then from ehraScore or the LVEF class. A heart
     * rate of 0 means no value and gives empty text. Example: heart rate 80 with ehraScore 22
     * gives the "already adequately controlled, consider to increase" text; with ehraScore 0,
     * before any symptom answer, the text stays empty.
     */
    public void calculateRateControl(){
        String rateControlResult = "";
        if(rateControl.heartRate != 0){
            if(rateControl.heartRate < 60){
                rateControlResult = "Consider reducing rate control therapy";
            } else if(rateControl.heartRate >= 60 && rateControl.heartRate <= 109){
                // ehraScore 1 and 21 get the plain text, and 22, 3 and 4 add the advice to
                // increase therapy.
                if(ehraScore == 1 || ehraScore == 21){
                    rateControlResult = "Resting heart rate is already adequately controlled";
                } else if(ehraScore == 22 || ehraScore == 3 || ehraScore == 4) {
                    rateControlResult = "Resting heart rate is already adequately controlled. Consider to increase heart rate control therapy to improve symptoms.";
                }
            } else if(rateControl.heartRate > 109){
                // kindOfRateControl false and true select two advice sets, each with texts for
                // lvef 0, 1 and 2 only; any other lvef leaves the result empty.
                if(!rateControl.kindOfRateControl) {
                    switch (rateControl.lvef){
                        case 0 :
                            rateControlResult = "Choose initial rate control therapy (I B) and combination therapy if required (IIaC)"+"\n\n- Target initial resting heart rate <110 beats/minute (IIaB), avoiding bradycardia"+"\n\n- Give diltiazem/verapamil or beta-blocker or digoxin"+"\n\n- Add therapy to achieve target heart rate or if ongoing symptoms"+"\n\n- In case of diltiazem/verapamil or beta-blocker add digoxin, in case of digoxin add diltiazem/verapamil or beta-blocker";
                            break;

                        case 1 :
                            rateControlResult = "Choose initial rate control therapy (I B) and combination therapy if required (IIaC)"+"\n\n- Target initial resting heart rate <110 beats/minute (IIaB), avoiding bradycardia"+"\n\n- Give beta-blocker or digoxin"+"\n\n- Consider early low-dose combination therapy"+"\n\n- In case of beta-blocker add digoxin, in case of digoxin add beta-blocker";
                            break;

                        case 2 :
                            rateControlResult = "Perform echocardiogram (I C)"+"\n\n- Choose initial rate control therapy (I B) and combination therapy if required (IIaC)"+"\n\n- Target initial resting heart rate <110 beats/minute (IIaB), avoiding bradycardia"+"\n\n- Give beta-blocker or digoxin"+"\n\n- Consider early low-dose combination therapy"+"\n\n- In case of beta-blocker add digoxin, in case of digoxin add beta-blocker";
                            break;
                    }
                } else {

                    switch (rateControl.lvef){
                        case 0 :
                            rateControlResult = "- First line rate control agent should be betablocker or diltiazem/verapamil (initial resting heart rate target < 110), add digoxin therapy if ongoing symptoms or to achieve target heart rate" +
                                    "\n\n- Avoid bradycardia";
                            break;

                        case 1 :
                            rateControlResult = "- First line rate control agent should be smallest dose of betablocker to achieve rate control (amiodarone is an option in haemodynamic instability or severely reduced LVEF, initial resting heart rate target < 110), add digoxin therapy if ongoing symptoms" +
                                    "\n\n- Avoid bradycardia";
                            break;

                        case 2 :
                            rateControlResult = "- First line rate control agent should be smallest dose of betablocker to achieve rate control (amiodarone is an option in haemodynamic instability or severely reduced LVEF, initial resting heart rate target < 110), add digoxin therapy if ongoing symptoms" +
                                    "\n\n- Avoid bradycardia"+"\n\n- Perform echocardiogram to determine further management / choice of maintenance therapy";
                            break;
                    }
                }
            }
        }

        aftmView.setRateControl(rateControlResult);
    }

    /**
     * dataType picks the list (1 stroke, 2 rate, 3 rhythm) and position picks the field: 1 dose, 2
     * when, 3 since. The entry is found by medId through getIndexOfObjectFromArray.
     */
    public void setMedicationValues(int dataType, String medId, String value, int position){
        if(dataType == 1) {
            if (position == 1) {
                strokeMeds.get(getIndexOfObjectFromArray(strokeMeds, medId)).setDose(value);
            } else if (position == 2) {
                strokeMeds.get(getIndexOfObjectFromArray(strokeMeds, medId)).setWhen(value);
            } else if (position == 3) {
                strokeMeds.get(getIndexOfObjectFromArray(strokeMeds, medId)).setSince(value);
            }
        } else if (dataType == 2){
            if (position == 1) {
                rateMeds.get(getIndexOfObjectFromArray(rateMeds, medId)).setDose(value);
            } else if (position == 2) {
                rateMeds.get(getIndexOfObjectFromArray(rateMeds, medId)).setWhen(value);
            } else if (position == 3) {
                rateMeds.get(getIndexOfObjectFromArray(rateMeds, medId)).setSince(value);
            }
        } else if (dataType == 3){
            if (position == 1) {
                rhythmMeds.get(getIndexOfObjectFromArray(rhythmMeds, medId)).setDose(value);
            } else if (position == 2) {
                rhythmMeds.get(getIndexOfObjectFromArray(rhythmMeds, medId)).setWhen(value);
            } else if (position == 3) {
                rhythmMeds.get(getIndexOfObjectFromArray(rhythmMeds, medId)).setSince(value);
            }
        }

        // Logs the stroke list only, whichever list was edited.
        for(PatientMedication tempMed : strokeMeds){
            Log.i("Med", tempMed.getMedName() + "::" + tempMed.getDose() + "::" + tempMed.getSince() +
                    "::" + tempMed.getWhen() + "::" +  tempMed.getMedId());
        }
    }

    /**
     * Returns the position of the first entry with this medId, or the list's size when none
     * matches. Example: medIds [a, b, c] and c give 2, while d gives 3.
     */
    public int getIndexOfObjectFromArray(ArrayList<PatientMedication> tempList, String medId){
        int index = 0;
        for(PatientMedication tempMed : tempList){
            if(tempMed.getMedId().equals(medId)){
                return index;
            }
            index++;
        }
        return index;
    }

    /**
     * Maps six flags, the four drugs plus amiodarone and catheter ablation, each 1 when chosen,
     * together with signsOfFluidOverload to a number. It then shows
     * rhythmControlResults.get(finalScore). signsOfFluidOverload 1 uses the table at the bottom,
     * which also reads ehraScore. Values 2 and 3 each have their own table, and any other value
     * keeps 0.
     */
    public void calculateRhythmControl(){
        int finalScore = 0;
        if(rhythmControl.signsOfFluidOverload != 1){
            if(rhythmControl.signsOfFluidOverload == 2){
                // Each table first handles none chosen and all six chosen, then counts choices.
                // Past that point the count is never 0, so mainCount other than 1 means two or
                // more.
                if(rhythmControl.amiodarone == 0 && rhythmControl.dronedorone == 0 && rhythmControl.flecainide == 0
                        && rhythmControl.propafenone == 0 && rhythmControl.soltalol == 0
                        && rhythmControl.catheterAblation == 0){
                    finalScore = 16;
                } else if(rhythmControl.amiodarone == 1 && rhythmControl.dronedorone == 1 &&
                        rhythmControl.flecainide == 1 && rhythmControl.propafenone == 1 &&
                        rhythmControl.soltalol == 1 && rhythmControl.catheterAblation == 1){
                    finalScore = 23;
                } else {
                    // mainCount includes amiodarone and ablation, so a single choice is told apart
                    // by which one it is: amiodarone gives 4, ablation 6, and one of the four
                    // drugs 5.
                    int mainCount = getMainCount();
                    if(mainCount == 1){
                        if(rhythmControl.amiodarone == 1){
                            finalScore = 4;
                        } else if(rhythmControl.catheterAblation == 1){
                            finalScore = 6;
                        } else {
                            finalScore = 5;
                        }
                    } else {
                        if(rhythmControl.amiodarone == 0 && rhythmControl.catheterAblation == 0){
                            if(rhythmControl.dronedorone == 1 && rhythmControl.flecainide == 1 &&
                                    rhythmControl.propafenone == 1 && rhythmControl.soltalol == 1){
                                finalScore = 7;
                            } else if(mainCount > 1) {
                                finalScore = 8;
                            }
                        } else if(rhythmControl.amiodarone == 1 && rhythmControl.catheterAblation == 0){
                            // Example: amiodarone and flecainide chosen, ablation not: not all
                            // four drugs, miniCount 1, so 19. With flecainide and soltalol instead
                            // it is 21, and with all four drugs 20.
                            if(rhythmControl.dronedorone != 1 || rhythmControl.flecainide != 1 ||
                                    rhythmControl.propafenone != 1 || rhythmControl.soltalol != 1){
                                int miniCount = getMiniCount();
                                if(miniCount == 1){
                                    finalScore = 19;
                                } else if(miniCount > 1){
                                    finalScore = 21;
                                }
                            } else {
                                finalScore = 20;
                            }
                        } else if(rhythmControl.amiodarone == 1 && rhythmControl.catheterAblation == 1){
                            if(rhythmControl.dronedorone == 0 && rhythmControl.flecainide == 0 &&
                                    rhythmControl.propafenone == 0 && rhythmControl.soltalol == 0){
                                finalScore = 15;
                            } else{
                                int miniCount = getMiniCount();
                                if(miniCount == 1){
                                    finalScore = 24;
                                } else if(miniCount > 1){
                                    finalScore = 22;
                                }
                            }
                        } else if(rhythmControl.amiodarone == 0 && rhythmControl.catheterAblation == 1){
                            if(rhythmControl.dronedorone == 1 && rhythmControl.flecainide == 1 &&
                                    rhythmControl.propafenone == 1 && rhythmControl.soltalol == 1){
                                finalScore = 18;
                            } else{
                                finalScore = 11;
                            }
                        }
                    }
                }
            } else if(rhythmControl.signsOfFluidOverload == 3){
                // Same order of tests as the table for 2, with its own numbers. For example,
                // nothing chosen gives 25; with ablation but not amiodarone, all four drugs give
                // 27 and fewer give 28.
                if(rhythmControl.amiodarone == 0 && rhythmControl.dronedorone == 0 && rhythmControl.flecainide == 0
                        && rhythmControl.propafenone == 0 && rhythmControl.soltalol == 0
                        && rhythmControl.catheterAblation == 0){
                    finalScore = 25;
                } else if(rhythmControl.amiodarone == 1 && rhythmControl.dronedorone == 1 &&
                        rhythmControl.flecainide == 1 && rhythmControl.propafenone == 1 &&
                        rhythmControl.soltalol == 1 && rhythmControl.catheterAblation == 1){
                    finalScore = 23;
                } else {
                    int mainCount = getMainCount();
                    if(mainCount == 1){
                        if(rhythmControl.amiodarone == 1){
                            finalScore = 4;
                        } else if(rhythmControl.catheterAblation == 1){
                            finalScore = 6;
                        } else {
                            finalScore = 5;
                        }
                    } else {
                        if(rhythmControl.amiodarone == 0 && rhythmControl.catheterAblation == 0){
                            if(rhythmControl.dronedorone == 1 && rhythmControl.flecainide == 1 &&
                                    rhythmControl.propafenone == 1 && rhythmControl.soltalol == 1){
                                finalScore = 26;
                            } else if(mainCount > 1) {
                                finalScore = 7;
                            }
                        } else if(rhythmControl.amiodarone == 1 && rhythmControl.catheterAblation == 0){
                            if(rhythmControl.dronedorone != 1 || rhythmControl.flecainide != 1 ||
                                    rhythmControl.propafenone != 1 || rhythmControl.soltalol != 1){
                                getMiniCount();
                                finalScore = 11;
                            } else {
                                finalScore = 20;
                            }
                        } else if(rhythmControl.amiodarone == 1 && rhythmControl.catheterAblation == 1){
                            if(rhythmControl.dronedorone == 0 && rhythmControl.flecainide == 0 &&
                                    rhythmControl.propafenone == 0 && rhythmControl.soltalol == 0){
                                finalScore = 15;
                            } else{
                                int miniCount = getMiniCount();
                                if(miniCount == 1){
                                    finalScore = 29;
                                }
                                else if(miniCount > 1){
                                    finalScore = 24;
                                }
                            }
                        } else if(rhythmControl.amiodarone == 0 && rhythmControl.catheterAblation == 1){
                            int miniCount = getMiniCount();
                            if(miniCount == 4){
                                finalScore = 27;
                            }
                            else {
                                finalScore = 28;
                            }
                        }
                    }
                }
            }
        } else {
            // ehraScore 1 gives 1 before any flag is read. Otherwise no choice gives 2 and all six
            // give 14.
            if(ehraScore == 1){
                finalScore = 1;
            } else if(rhythmControl.amiodarone == 0 && rhythmControl.dronedorone == 0 && rhythmControl.flecainide == 0
                    && rhythmControl.propafenone == 0 && rhythmControl.soltalol == 0
                    && rhythmControl.catheterAblation == 0){
                finalScore = 2;
            } else {
                if(rhythmControl.amiodarone == 1 && rhythmControl.dronedorone == 1 &&
                        rhythmControl.flecainide == 1 && rhythmControl.propafenone == 1 &&
                        rhythmControl.soltalol == 1 && rhythmControl.catheterAblation == 1){
                    finalScore = 14;
                } else {
                    int mainCount = getMainCount();
                    if(mainCount == 1){
                        if(rhythmControl.amiodarone == 1){
                            finalScore = 4;
                        } else if(rhythmControl.catheterAblation == 1){
                            finalScore = 6;
                        } else {
                            finalScore = 5;
                        }
                    } else {
                        if(rhythmControl.amiodarone == 0 && rhythmControl.catheterAblation == 0){
                            if(rhythmControl.dronedorone == 1 && rhythmControl.flecainide == 1 &&
                                    rhythmControl.propafenone == 1 && rhythmControl.soltalol == 1){
                                finalScore = 7;
                            } else if(mainCount > 1) {
                                finalScore = 8;
                            }
                        } else if(rhythmControl.amiodarone == 1 && rhythmControl.catheterAblation == 0){
                            // Amiodarone without ablation gives 10 with all four drugs and 9 with
                            // fewer.
                            if(rhythmControl.dronedorone == 1 && rhythmControl.flecainide == 1 &&
                                    rhythmControl.propafenone == 1 && rhythmControl.soltalol == 1){
                                finalScore = 10;
                            } else{
                                finalScore = 9;
                            }
                        } else if(rhythmControl.amiodarone == 1 && rhythmControl.catheterAblation == 1){
                            if(rhythmControl.dronedorone == 0 && rhythmControl.flecainide == 0 &&
                                    rhythmControl.propafenone == 0 && rhythmControl.soltalol == 0){
                                finalScore = 15;
                            } else{
                                finalScore = 13;
                            }
                        } else if(rhythmControl.amiodarone == 0 && rhythmControl.catheterAblation == 1){
                            if(rhythmControl.dronedorone == 1 && rhythmControl.flecainide == 1 &&
                                    rhythmControl.propafenone == 1 && rhythmControl.soltalol == 1){
                                finalScore = 12;
                            } else{
                                finalScore = 11;
                            }
                        }
                    }
                }
            }
        }

        // finalScore is the key into rhythmControlResults, and it is 0 when no branch set a
        // number.
        String rhythmResult = rhythmControl.rhythmControlResults.get(finalScore);
        aftmView.setRhythmControlResult(rhythmResult);
    }

    /**
     * Counts chosen options among all six: amiodarone, ablation and the four drugs counted by
     * getMiniCount. Example: amiodarone, flecainide and soltalol give 3.
     */
    private int getMainCount(){
        int mainCount = 0;
        if(rhythmControl.amiodarone == 1){
            mainCount++;
        }
        if(rhythmControl.catheterAblation == 1){
            mainCount++;
        }
        mainCount += getMiniCount();
        return mainCount;
    }

    /**
     * Counts the flags of dronedorone, flecainide, propafenone and soltalol that equal 1; any
     * other flag value counts as not chosen.
     */
    private int getMiniCount(){
        int mainCount = 0;
        if(rhythmControl.dronedorone == 1){
            mainCount++;
        }
        if(rhythmControl.flecainide == 1){
            mainCount++;
        }
        if(rhythmControl.propafenone == 1){
            mainCount++;
        }
        if(rhythmControl.soltalol == 1){
            mainCount++;
        }
        return mainCount;
    }

    /**
     * Turns the code from getAntiCoagulationResult into a recommendation number through
     * resultMapping. It then takes the text from bleedingMap when any bleeding factor is set, and
     * from withoutBleedingMap otherwise. A code with no mapping sends empty text, and a mapped
     * value must be integer text for parseInt.
     */
    public void calculateStrokePrevention(){
        String result = "";
        String resultCode = getAntiCoagulationResult();
        String recommendationNo = strokePrevention.resultMapping.get(resultCode);
        boolean hasBleedRisk = hasBleedingRiskFactors();
        int recommendation;
        if(recommendationNo != null){
            recommendation = Integer.parseInt(recommendationNo);
            if(hasBleedRisk){
                result = strokePrevention.bleedingMap.get(recommendation);
            }else {
                result = strokePrevention.withoutBleedingMap.get(recommendation);
            }
        }
        aftmView.setAntiCogResult(result);

    }

    /**
     * Counts eight bleeding factors: age over 64 plus seven flags equal to 1. Example: age 70 with
     * alcoholExcess gives 2.
     */
    public int getBleedingRiskCount(){
        int bleedingRiskCount = 0;
        if(strokePrevention.age > 64){
            bleedingRiskCount++;
        }
        if(strokePrevention.hypertensionUncon == 1){
            bleedingRiskCount++;
        }
        if(strokePrevention.unstableINR == 1){
            bleedingRiskCount++;
        }
        if(strokePrevention.priorStroke == 1){
            bleedingRiskCount++;
        }
        if(strokePrevention.priorBleeding == 1){
            bleedingRiskCount++;
        }
        if(strokePrevention.alcoholExcess == 1){
            bleedingRiskCount++;
        }
        if(strokePrevention.anitplatelets == 1){
            bleedingRiskCount++;
        }
        if(strokePrevention.chronicKidneyDisease == 1){
            bleedingRiskCount++;
        }

        return bleedingRiskCount;
    }

    /**
     * True when at least one factor counts; hypertensionCon alone does not count here, only
     * hypertensionUncon.
     */
    public boolean hasBleedingRiskFactors(){
        boolean hasRisk = false;
        int riskFactorcount = getBleedingRiskCount();

        if(riskFactorcount > 0){
            hasRisk = true;
        }
        return hasRisk;
    }

//  1 for mg/dl and 0 for umol/L
    public void convertSerumCreatinine(String serumFormula, int unitOfVal){
        // unitOfVal is the unit to convert into. 0 multiplies by 88.4 and shows up to three
        // decimals rounded up; 1 multiplies by 0.01131222 and shows one decimal rounded down.
        // Example: 100 with unit 1 gives 1.131222, shown as 1.1. A comma is taken as the decimal
        // mark, and non-numeric text throws.
        serumFormula = serumFormula.replace(",",".");
        double serum = Double.parseDouble(serumFormula);
        double serumDouble = 0;
        String value = "";
        if(unitOfVal == 0){
            strokePrevention.creatinineUnit = 0;
            DecimalFormat decimalFormat = new DecimalFormat("#.###");
            decimalFormat.setRoundingMode(RoundingMode.CEILING);
            serumDouble = serum * 88.4;
            value = decimalFormat.format(serumDouble);

        } else if(unitOfVal == 1){
            strokePrevention.creatinineUnit = 1;
            DecimalFormat decimalFormat = new DecimalFormat("#####.#");
            decimalFormat.setRoundingMode(RoundingMode.FLOOR);
            serumDouble = serum * 0.01131222;
            value = decimalFormat.format(serumDouble);
        }

        // serumCreatinine keeps the value in the unit just converted into, recorded in
        // creatinineUnit. Any other unitOfVal stores 0 and sends empty text to the view.
        Double resultDouble = new Double(serumDouble);
        Float resultFloat = resultDouble.floatValue();
        strokePrevention.serumCreatinine = resultFloat;

        // Input large enough to overflow gives infinity; the field is still set, but the view is
        // not updated.
        if(!Double.isInfinite(resultDouble) && !Double.isNaN(resultDouble)){
            aftmView.setSerumCreatinine(value);
        }

    }

    /**
     * Converts umol/L to mg/dL with the same factor as above; for example, 88.4 gives about 1.0.
     */
    public float convertToSerumToMgdl(float value){
        double serum = (double) value;
        double mgPerDl = serum * 0.01131222;
        Double doubleValue = new Double(mgPerDl);
        return doubleValue.floatValue();
    }

//  0 when serum creatinine is given in umol/L, 1 when given in mg/dl
    public void setGFR(String serumFormula, int unitOfVal){
        // Computes eGFR as 186 × creatinine(mg/dL)^-1.154 × age^-0.203, times 0.742 for sex 0. For
        // umol/L, the constant 32788 is about 186 × 88.4^1.154, so the raw value can be used
        // without converting. Example: 1.0 mg/dL, age 60, sex 1 gives about 81, and sex 0 gives
        // about 60.
        double gfr = 0;
        serumFormula = serumFormula.replace(",",".");
        int age = strokePrevention.age;
        int sex = strokePrevention.sex;
        double ageFormulae = Math.pow(age,-0.203);
        double serum = Double.parseDouble(serumFormula);
        // For units 0 and 1 the stored creatinine ends up in mg/dL, which is what the 1.5 test in
        // getAntiCoagulationResult compares against.
        strokePrevention.serumCreatinine = unitOfVal == 0 ? convertToSerumToMgdl((float) serum) : (float) serum;
        double serumFormulae = Math.pow(serum,-1.154);
        DecimalFormat decimalFormat = null;
        if(unitOfVal == 0){
            gfr = 32788 * serumFormulae;
            gfr = gfr * ageFormulae;
            decimalFormat = new DecimalFormat("##.##");
        } else if(unitOfVal == 1){
            gfr = 186 * serumFormulae;
            gfr = gfr * ageFormulae;
            decimalFormat = new DecimalFormat("##.##");
        }
        if(sex == 0){
            gfr = gfr * 0.742;
        }
        decimalFormat.setRoundingMode(RoundingMode.CEILING);
        String value = decimalFormat.format(gfr);
        // Age 0 or creatinine 0 makes a power infinite; then egfr keeps its previous value and the
        // view gets nothing.
        if(!(Double.isNaN(gfr) || Double.isInfinite(gfr))) {
            // DecimalFormat follows the default locale and may print a comma, so it is replaced
            // before parseFloat. The view still gets the locale text.
            try{
                strokePrevention.egfr = Float.parseFloat(value.replace(",","."));
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
            aftmView.setGFR(value);
        }
    }

    /**
     * Points: 1 for heart failure, 1 for any hypertension, 0 under 65, 1 from 65 to 74, 2 from 75,
     * 1 for diabetes, 2 for prior stroke, 1 for vascular disease, 1 for sex 0. For example, age
     * 70, sex 0 and hypertension gives 3.
     */
    public int getStrokeRiskResult(){
        int result = 0;
        if(strokePrevention.congestiveHF == 1){
            result++;
        }
        if(strokePrevention.hypertensionUncon == 1 || strokePrevention.hypertensionCon == 1){
            result++;
        }
        if(strokePrevention.age < 65){
            result = result + 0;
        } else if(strokePrevention.age >= 75){
            result = result + 2;
        } else {
            result++;
        }
        if(strokePrevention.diabetesMellitus == 1){
            result++;
        }
        if(strokePrevention.priorStroke == 1){
            result = result + 2;
        }
        if(strokePrevention.vascularDis == 1){
            result++;
        }
        if(strokePrevention.sex == 0){
            result++;
        }
        // getAntiCoagulationResult calls this method too, so that calculation also refreshes the
        // score text on the view.
        aftmView.setStrokeRiskScore("Score Risk: "+result);
        return result;
    }

    /**
     * Lists each set factor under a non-modifiable or a modifiable heading, non-modifiable first;
     * a heading is added only when its group has entries. Example: age 70 and alcoholExcess give
     * "Bleeding risk", the non-modifiable heading with Age, then the modifiable heading with the
     * alcohol line. With no factor only "Bleeding risk" is sent.
     */
    public void getBleedingRisk(){
        StringBuilder modifiableRiskFactors = new StringBuilder();
        StringBuilder nonModifiable = new StringBuilder();
        if(strokePrevention.hypertensionUncon == 1){
            modifiableRiskFactors.append("\n - Hypertension (uncontrolled)");
        }
        if(strokePrevention.age > 64){
            nonModifiable.append("\n - Age");
        }
        if(strokePrevention.priorStroke == 1){
            nonModifiable.append("\n - Prior Stroke/TIA");
        }
        if(strokePrevention.unstableINR == 1){
            modifiableRiskFactors.append("\n - Unstable INRs and low time in therapeutic range");
        }
        if(strokePrevention.priorBleeding == 1){
            nonModifiable.append("\n - Prior bleed or anaemia");
        }
        if(strokePrevention.anitplatelets == 1){
            modifiableRiskFactors.append("\n - Concomitant antiplatelets");
        }
        if(strokePrevention.alcoholExcess == 1){
            modifiableRiskFactors.append("\n - Alcohol excess and other markers for decreased therapy adherence");
        }
        if(strokePrevention.chronicKidneyDisease == 1){
            nonModifiable.append("\n - Chronic kidney disease");
        }

        String modRiskFactors = modifiableRiskFactors.toString();
        if(!modRiskFactors.equals("")){
            modifiableRiskFactors.insert(0,"\n\nModifiable risk factors:");
        }

        String nonModifiedRiskFactors = nonModifiable.toString();
        if(!nonModifiedRiskFactors.equals("")){
            nonModifiable.insert(0,"\n\n\nNon-modifiable risk factors:");
        }

        String result = "Bleeding risk";
        result += nonModifiable.toString();
        result += modifiableRiskFactors.toString();
        aftmView.setBleedingRisk(result);
    }

    /**
     * Builds a five-character code for resultMapping. The mitral flag 1 gives 00004 before
     * anything else. Otherwise the score from getStrokeRiskResult, read by sex, picks a band, and
     * eGFR picks the first digit. The middle and upper bands append four digits, one per test:
     * creatinine over 1.5, age 80 or more, weight 60 or less, age 75 or more.
     */
    public String getAntiCoagulationResult(){
        String result = "";
        if(strokePrevention.moderateToMitral == 1){
            result = "00004";
        } else {
            int riskResult = getStrokeRiskResult();
            float serumVal = strokePrevention.serumCreatinine;
            serumVal = strokePrevention.serumCreatinine == 0 ? convertToSerumToMgdl(strokePrevention.serumCreatinine) : serumVal;
            boolean elevatedSerVal = serumVal > 1.5;
            boolean age80 = strokePrevention.age >= 80;
            boolean wtLess60 = strokePrevention.weight <= 60f;
            boolean age75 = strokePrevention.age >= 75;
            // %b writes true or false, which are then turned into 1 or 0. Example: creatinine 1.8,
            // age 82 and weight 70 give 1101.
            String result5 = String.format("%b%b%b%b", elevatedSerVal,age80,wtLess60,age75);
            result5 = result5.replaceAll("true","1");
            result5 = result5.replaceAll("false","0");
            Log.i("booleanString", result5);
            float gfrVal = strokePrevention.egfr;
            // The band bounds shift by one for sex 0, because the score already gives sex 0 a
            // point. A sex value other than 0 or 1 matches no band and returns an empty code.
            if((strokePrevention.sex == 1 && riskResult == 0) || (strokePrevention.sex == 0 && riskResult == 1)){
                result = "00000";
            } else if((strokePrevention.sex==1 && riskResult == 1) || (strokePrevention.sex == 0 && riskResult == 2)){
                // Example: sex 1, score 1 and flags 1101 give 11101 at eGFR 55, 21101 at eGFR 40
                // and 00001 at eGFR 25. A value between 49 and 50, such as 49.5, falls to the
                // second branch and gets 2.
                if(gfrVal < 30){
                    result = "00001";
                } else if(gfrVal > 49){
                    result = "1" + result5;
                } else if(gfrVal >= 30){
                    result = "2" + result5;
                }
            } else if((strokePrevention.sex==1 && riskResult > 1) || (strokePrevention.sex == 0 && riskResult > 2)){
                // Same eGFR split as the middle band, with first digits 3 and 4, and 00002 below
                // 30.
                if(gfrVal < 30){
                    result = "00002";
                } else if(gfrVal > 49){
                    result = "3" + result5;
                } else if(gfrVal >= 30){
                    result = "4" + result5;
                }
            }
        }

        return result;
    }
}
