/*
 * Holds the text and medication rows for a report with four sections, filled either by parsing
 * JSON or by sorting PatientMedication records into sections. The JSON constructor falls back to a
 * bundled asset when given no text. It reads top-level headings, three required section objects
 * and an optional otherMedications object, each section supplying a title, column names and drug
 * rows. The list constructor fills the same fields with fixed titles and one shared set of column
 * names. PDFGenerator reads everything back through the getters, and any field the chosen
 * constructor does not reach stays null.
 */
package com.obvetix.catchme.catchme_common.pdf.aftm_pdf_gen;

import android.app.Activity;
import android.util.Log;

import com.brimemex.utility.utils.behavior.Behavior;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFJsonData extends Behavior {
    /**
     * Top-level keys naming the section objects; of these, only otherMedications may be absent
     * without ending the parse.
     */
    public static final String STROKE_PREVENTION_THERAPY = "strokePreventionTherapy";
    public static final String RHYTHM_THERAPY = "rhythmTherapy";
    public static final String RATE_CONTROL = "rateControl";
    public static final String MEDICATIONS = "medications";

    public static final String OTHER_MEDICATIONS = "otherMedications";
    public static final String COMMENT = "comments";
    public static final String REPORT_HEADER = "reportHeader";
    public static final String REPORT_SUB_HEADER = "reportSubHeader";
    public static final String TITLE = "title";

    /**
     * Used as the sub-heading by the list constructor.
     */
    public static final String AF_Treatment_Manager_Summary = "AF Treatment Manager Summary:";

    public static final String TBL_STROKE_PREVENTION_THERAPY = "Stroke Prevention Therapy";
    public static final String TBL_RHYTHM_THERAPY = "Rhythm Therapy";
    public static final String TBL_RATE_CONTROL = "Rate Control";
    public static final String TBL_OTHER_MEDICATIONS = "Other Medications";
    public static final String COMMENT_HEADER = "commentHeader";
    /**
     * Key of the array of column heading strings inside each section object.
     */
    public static final String MEDICATIONS_COLOMNS_NAME = "medications_column_names";
    public static final String NAME = "name";
    public static final String DOSE = "dose";
    /**
     * Shares its value with NAME. PDFGenerator compares column headings against it, ignoring case,
     * to give the name column its wider span.
     */
    public static final String COL_NAME = "name";
    public static final String COL_DOSE = "dose";
    public static final String COL_WHEN = "when";
    public static final String COL_SINCE = "since";
    public static final String WHEN = "when";
    public static final String SINCE = "since";
    private ArrayList<DrugItem> strokePreventionTherapyDrugsList;
    private ArrayList<DrugItem> rateControlDrugsList;
    private ArrayList<DrugItem> rhythmTherapyDrugsList;
    private String reportHeader;
    private String reportSubHeader;
    private String comment;
    private String commentHeader;

    private String rhythmTherapyDrugsTitle;
    private String rateControlDrugsTitle;
    private String strokePreventionTherapyDrugsTitle;
    private String otherMedicationsDrugsTitle;

    private ArrayList<DrugItem> otherMedicationsDrugsList;
    /**
     * Column heading lists, one per section, in the order PDFGenerator draws the header cells.
     */
    ArrayList<String> rateControlDrugsColomnslist;
    ArrayList<String> strokePreventionTherapyDrugsColomnsList;
    ArrayList<String> rhythmTherapyDrugsColomnsList;
    ArrayList<String> otherMedicationsDrugsColomnsList;
    /**
     * JSON text actually parsed, which is the asset content when the caller passed none.
     */
    String jsonData = null;
    private Activity activity;

    public PDFJsonData(Activity activity, String jsonData) {
        try {
            this.activity = activity;
            this.jsonData = jsonData;
            // Null or empty input loads AFTreatment.json from the app assets instead. The local
            // jsonData is reassigned so the parse below uses that same text.
            if (jsonData == null || jsonData.length() < 1) {
                this.jsonData = loadJSONFromAsset("AFTreatment.json", activity);
                jsonData = this.jsonData;
            }
            // optString returns "" for missing keys, so absent headings become empty strings
            // rather than null.
            JSONObject jsonObject = new JSONObject(jsonData);
            commentHeader = jsonObject.optString(COMMENT_HEADER);
            comment = jsonObject.optString(COMMENT);
            reportHeader = jsonObject.optString(REPORT_HEADER);
            reportSubHeader = jsonObject.optString(REPORT_SUB_HEADER);

            // getJSONObject throws when a required section is missing or is not an object, and the
            // catch then ends parsing. That section and every later one stay null: with no
            // rhythmTherapy key, the stroke prevention fields are set but the rhythm, rate control
            // and other medication fields are not.
            JSONObject strokePreventionTherapyJson = jsonObject.getJSONObject(STROKE_PREVENTION_THERAPY);
            strokePreventionTherapyDrugsTitle = strokePreventionTherapyJson.optString(TITLE);
            strokePreventionTherapyDrugsColomnsList = getColomnsList(strokePreventionTherapyJson);
            strokePreventionTherapyDrugsList = prepareDataList(strokePreventionTherapyJson.optJSONArray(MEDICATIONS));

            JSONObject rhythmTherapyJson = jsonObject.getJSONObject(RHYTHM_THERAPY);
            rhythmTherapyDrugsTitle = rhythmTherapyJson.optString(TITLE);
            rhythmTherapyDrugsColomnsList = getColomnsList(rhythmTherapyJson);
            rhythmTherapyDrugsList = prepareDataList(rhythmTherapyJson.optJSONArray(MEDICATIONS));

            JSONObject rateControlJson = jsonObject.getJSONObject(RATE_CONTROL);
            rateControlDrugsTitle = rateControlJson.optString(TITLE);
            rateControlDrugsColomnslist = getColomnsList(rateControlJson);
            rateControlDrugsList = prepareDataList(rateControlJson.optJSONArray(MEDICATIONS));

            // Other medications are optional; without this key, their title, columns and rows stay
            // null.
            JSONObject otherMedicationJSON = jsonObject.optJSONObject(OTHER_MEDICATIONS);
            if (otherMedicationJSON != null) {
                otherMedicationsDrugsTitle = otherMedicationJSON.optString(TITLE);
                otherMedicationsDrugsColomnsList = getColomnsList(otherMedicationJSON);
                otherMedicationsDrugsList = prepareDataList(otherMedicationJSON.optJSONArray(MEDICATIONS));
            }

        } catch (JSONException e) {
            // Parse errors are only printed, and the object keeps whatever fields were filled
            // before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Builds the report without JSON. Headings and section titles are fixed text, and only the
     * comment comes from the caller. activity and jsonData stay null.
     */
    public PDFJsonData(ArrayList<PatientMedication> patientMedications, String next_steps_comments) {
        strokePreventionTherapyDrugsList = new ArrayList<>();
        rateControlDrugsList = new ArrayList<>();
        rhythmTherapyDrugsList = new ArrayList<>();
        otherMedicationsDrugsList = new ArrayList<>();
        comment = next_steps_comments;
        reportHeader = "My AF - Atrial Fibrillation";
        reportSubHeader = AF_Treatment_Manager_Summary;

        for (PatientMedication patientMedication : patientMedications) {
            DrugItem drugItem = new DrugItem(patientMedication.getMedName(), patientMedication.getDose(), patientMedication.getWhen(), patientMedication.getSince());
            // Section 1 goes to stroke prevention, 2 to rate control, 3 to rhythm and 4 to other
            // medications. Any other number leaves the medication out of every list. Note that 2
            // and 3 do not follow the field declaration order.
            switch (patientMedication.getSection()) {
                case 1:
                    strokePreventionTherapyDrugsList.add(drugItem);
                    break;
                case 2:
                    rateControlDrugsList.add(drugItem);
                    break;
                case 3:
                    rhythmTherapyDrugsList.add(drugItem);
                    break;
                case 4:
                    otherMedicationsDrugsList.add(drugItem);
                    break;
            }
        }

        strokePreventionTherapyDrugsTitle = "Stroke prevention therapy";
        rateControlDrugsTitle = "Rate control therapy";
        rhythmTherapyDrugsTitle = "Rhythm control therapy";
        otherMedicationsDrugsTitle = "Other medications";
        commentHeader = "Next steps/comments";

        // Four headings plus a blank entry. PDFGenerator skips blank headings, so the header row
        // gets four cells, and "Name" matches COL_NAME ignoring case, so it takes the wide column.
        ArrayList<String> columnList = new ArrayList<>();
        columnList.add("Name");
        columnList.add("Dose");
        columnList.add("When");
        columnList.add("Since");
        columnList.add("");

        // Each section gets its own list, so changing one section's headings later leaves the
        // others untouched.
        strokePreventionTherapyDrugsColomnsList = new ArrayList<>();
        rhythmTherapyDrugsColomnsList = new ArrayList<>();
        rateControlDrugsColomnslist = new ArrayList<>();
        otherMedicationsDrugsColomnsList = new ArrayList<>();

        strokePreventionTherapyDrugsColomnsList.addAll(columnList);
        rateControlDrugsColomnslist.addAll(columnList);
        rhythmTherapyDrugsColomnsList.addAll(columnList);
        otherMedicationsDrugsColomnsList.addAll(columnList);
    }

    /**
     * Converts a medications array into DrugItem rows and never returns null: a null or empty
     * array yields an empty list. Missing name, dose, when or since keys become "". An element
     * that is not an object throws inside the loop and is printed and skipped, so the rest still
     * load; for example, [{"name":"A"}, 5, {"dose":"1"}] gives two items.
     */
    public ArrayList<DrugItem> prepareDataList(JSONArray jsonArray) {
        ArrayList<DrugItem> drugItemArrayList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length()>0) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject customObject = jsonArray.getJSONObject(i);
                    DrugItem drugItem = new DrugItem(customObject.optString(NAME), customObject.optString(DOSE), customObject.optString(WHEN), customObject.optString(SINCE));
                    drugItemArrayList.add(drugItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return drugItemArrayList;
    }

    /**
     * Reads a section's column heading array. If the key is missing or is not an array, the error
     * is printed and an empty list is returned, so PDFGenerator draws no header cells for that
     * section. Each element becomes text through toString, so the number 3 becomes "3".
     */
    public ArrayList<String> getColomnsList(JSONObject jsonObject) {
        ArrayList<String> colomnsList = new ArrayList<>();
        try {
            JSONArray column_names = jsonObject.getJSONArray(MEDICATIONS_COLOMNS_NAME);
            int len = column_names.length();

            for (int i = 0; i < len; i++)
                colomnsList.add(column_names.get(i).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return colomnsList;
    }

    /**
     * Reads the asset into a buffer sized by available(), using a single read, and decodes it as
     * UTF-8. On an I/O error it prints the error and returns null.
     */
    public String loadJSONFromAsset(String name, Activity activity) {
        String json = null;
        try {
            InputStream is = activity.getAssets().open(name);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        // The full JSON text is written to the debug log under the tag "json".
        Log.d("json", json);
        return json;
    }
    /**
     * Getters return the stored list itself, so a caller's changes to it are seen here; setters
     * store the given reference without copying.
     */
    public ArrayList<DrugItem> getStrokePreventionTherapyDrugsList() {
        return strokePreventionTherapyDrugsList;
    }

    public void setStrokePreventionTherapyDrugsList(ArrayList<DrugItem> strokePreventionTherapyDrugsList) {
        this.strokePreventionTherapyDrugsList = strokePreventionTherapyDrugsList;
    }

    public ArrayList<DrugItem> getRateControlDrugsList() {
        return rateControlDrugsList;
    }

    public void setRateControlDrugsList(ArrayList<DrugItem> rateControlDrugsList) {
        this.rateControlDrugsList = rateControlDrugsList;
    }

    public ArrayList<DrugItem> getRhythmTherapyDrugsList() {
        return rhythmTherapyDrugsList;
    }

    public void setRhythmTherapyDrugsList(ArrayList<DrugItem> rhythmTherapyDrugsList) {
        this.rhythmTherapyDrugsList = rhythmTherapyDrugsList;
    }

    /**
     * From JSON this is "" when the key is absent, and it is null if the text failed to parse at
     * all.
     */
    public String getReportHeader() {
        return reportHeader;
    }

    public void setReportHeader(String reportHeader) {
        this.reportHeader = reportHeader;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentHeader() {
        return commentHeader;
    }

    public void setCommentHeader(String commentHeader) {
        this.commentHeader = commentHeader;
    }

    public String getRhythmTherapyDrugsTitle() {
        return rhythmTherapyDrugsTitle;
    }

    public void setRhythmTherapyDrugsTitle(String rhythmTherapyDrugsTitle) {
        this.rhythmTherapyDrugsTitle = rhythmTherapyDrugsTitle;
    }

    public String getRateControlDrugsTitle() {
        return rateControlDrugsTitle;
    }

    public void setRateControlDrugsTitle(String rateControlDrugsTitle) {
        this.rateControlDrugsTitle = rateControlDrugsTitle;
    }

    /**
     * Null when the JSON had no otherMedications object; the list constructor always sets it.
     */
    public String getOtherMedicationsDrugsTitle() {
        return otherMedicationsDrugsTitle;
    }

    public void setOtherMedicationsDrugsTitle(String otherMedicationsDrugsTitle) {
        this.otherMedicationsDrugsTitle = otherMedicationsDrugsTitle;
    }

    public String getStrokePreventionTherapyDrugsTitle() {
        return strokePreventionTherapyDrugsTitle;
    }

    public void setStrokePreventionTherapyDrugsTitle(String strokePreventionTherapyDrugsTitle) {
        this.strokePreventionTherapyDrugsTitle = strokePreventionTherapyDrugsTitle;
    }

    /**
     * Also null without an otherMedications object in the JSON, which PDFGenerator passes on to
     * makeTableDrug as is.
     */
    public ArrayList<DrugItem> getOtherMedicationsDrugsList() {
        return otherMedicationsDrugsList;
    }

    public void setOtherMedicationsDrugsList(ArrayList<DrugItem> otherMedicationsDrugsList) {
        this.otherMedicationsDrugsList = otherMedicationsDrugsList;
    }

    public ArrayList<String> getRateControlDrugsColomnslist() {
        return rateControlDrugsColomnslist;
    }

    public void setRateControlDrugsColomnslist(ArrayList<String> rateControlDrugsColomnslist) {
        this.rateControlDrugsColomnslist = rateControlDrugsColomnslist;
    }

    public ArrayList<String> getStrokePreventionTherapyDrugsColomnsList() {
        return strokePreventionTherapyDrugsColomnsList;
    }

    public void setStrokePreventionTherapyDrugsColomnsList(ArrayList<String> strokePreventionTherapyDrugsColomnsList) {
        this.strokePreventionTherapyDrugsColomnsList = strokePreventionTherapyDrugsColomnsList;
    }

    public ArrayList<String> getRhythmTherapyDrugsColomnsList() {
        return rhythmTherapyDrugsColomnsList;
    }

    public void setRhythmTherapyDrugsColomnsList(ArrayList<String> rhythmTherapyDrugsColomnsList) {
        this.rhythmTherapyDrugsColomnsList = rhythmTherapyDrugsColomnsList;
    }

    /**
     * Null under the same condition as the other medication title and rows.
     */
    public ArrayList<String> getOtherMedicationsDrugsColomnsList() {
        return otherMedicationsDrugsColomnsList;
    }

    public void setOtherMedicationsDrugsColomnsList(ArrayList<String> otherMedicationsDrugsColomnsList) {
        this.otherMedicationsDrugsColomnsList = otherMedicationsDrugsColomnsList;
    }

    /**
     * Holds AF_Treatment_Manager_Summary after the list constructor; from JSON it is "" when the
     * key is absent.
     */
    public String getReportSubHeader() {
        return reportSubHeader;
    }

    public void setReportSubHeader(String reportSubHeader) {
        this.reportSubHeader = reportSubHeader;
    }
}
