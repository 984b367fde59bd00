/*
 * Holds one ECG's findings as strings and converts them in two directions. extractDataObject
 * builds an instance from a server JSON object, and wrapDataForPdf writes the values out as
 * JSON-shaped text for a PDF. The rhythm and bundle branch block fields hold category codes that
 * are turned into localized labels only at output time, which is why output needs a Context.
 */
package com.obvetix.catchme.catchme_common.my_af_data.my_health_today;

import android.content.Context;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class ECGValues {

    public String dateOfECG;
    public String heartRateOnECG;
    public String qrsDuration;
    /**
     * Holds a category code from "0" to "4", not a label; the label is resolved in
     * getCurrentHeartRhythmOther.
     */
    public String currentHeartRhythm;
    /**
     * Holds a category code from "0" to "3", mapped to a label by the private two-argument
     * getBundleBranchBlock.
     */
    public String bundleBranchBlock;
    public String leftVentricularHypertrophy;
    public String qtInterval;
    public String prInterval;
    public String comments;
    /**
     * Set to "" by the no-argument constructor or read from JSON by extractDataObject; the
     * nine-argument constructor leaves it null.
     */
    public String currentHeartRhythmOther;

    /**
     * Neither constructor sets it, so it stays 0 unless assigned directly.
     */
    public int approvalStatus;

    /**
     * Starts every string field as empty, so none of them is null.
     */
    public ECGValues() {
        dateOfECG = "";
        heartRateOnECG = "";
        qrsDuration = "";
        currentHeartRhythm = "";
        bundleBranchBlock = "";
        leftVentricularHypertrophy = "";
        qtInterval = "";
        prInterval = "";
        comments = "";
        currentHeartRhythmOther = "";

    }


    /**
     * Leaves currentHeartRhythmOther and approvalStatus at their defaults, null and 0.
     */
    public ECGValues(String dateOfECG, String heartRateOnECG, String qrsDuration,
                     String currentHeartRhythm, String bundleBranchBlock, String leftVentricularHypertrophy,
                     String qtInterval, String prInterval, String comments) {
        this.dateOfECG = dateOfECG;
        this.heartRateOnECG = heartRateOnECG;
        this.qrsDuration = qrsDuration;
        this.currentHeartRhythm = currentHeartRhythm;
        this.bundleBranchBlock = bundleBranchBlock;
        this.leftVentricularHypertrophy = leftVentricularHypertrophy;
        this.qtInterval = qtInterval;
        this.prInterval = prInterval;
        this.comments = comments;
    }

    public String getDateOfECG() {
        return dateOfECG;
    }

    public void setDateOfECG(String dateOfECG) {
        this.dateOfECG = dateOfECG;
    }

    public String getHeartRateOnECG() {
        return heartRateOnECG;
    }

    public void setHeartRateOnECG(String heartRateOnECG) {
        this.heartRateOnECG = heartRateOnECG;
    }

    public String getQrsDuration() {
        return qrsDuration;
    }

    public void setQrsDuration(String qrsDuration) {
        this.qrsDuration = qrsDuration;
    }

    public String getCurrentHeartRhythm() {
        return currentHeartRhythm;
    }

    public void setCurrentHeartRhythm(String currentHeartRhythm) {
        this.currentHeartRhythm = currentHeartRhythm;
    }

    public String getBundleBranchBlock() {
        return bundleBranchBlock;
    }

    public void setBundleBranchBlock(String bundleBranchBlock) {
        this.bundleBranchBlock = bundleBranchBlock;
    }

    public String getLeftVentricularHypertrophy() {
        return leftVentricularHypertrophy;
    }

    public void setLeftVentricularHypertrophy(String leftVentricularHypertrophy) {
        this.leftVentricularHypertrophy = leftVentricularHypertrophy;
    }

    public String getQtInterval() {
        return qtInterval;
    }

    public void setQtInterval(String qtInterval) {
        this.qtInterval = qtInterval;
    }

    public String getPrInterval() {
        return prInterval;
    }

    public void setPrInterval(String prInterval) {
        this.prInterval = prInterval;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Maps a rhythm code to its localized label, or to "-" for any other value, and wraps the
     * result in double quotes so it drops into the JSON text as a string. For example, "1" gives
     * the quoted af string and "7" gives "\"-\"". i must be non-null, since equals is called on
     * it.
     */
    private String getCurrentHeartRhythmOther(Context context, String i) {
        String choice;
        if (i.equals("0")) {
            choice = context.getString(R.string.sinus_rhythm);
        } else if (i.equals("1")) {
            choice = context.getString(R.string.af);
        } else if (i.equals("2")) {
            choice = context.getString(R.string.atrial_flutter_tachycardia);
        } else if (i.equals("3")) {
            choice = context.getString(R.string.paced);
        } else if (i.equals("4")) {
            choice = context.getString(R.string.other);
        } else{
            choice = "-";
        }

        return "\"" + choice + "\"";

    }

    /**
     * Overloads the public getter and uses the same scheme as the rhythm mapper, with codes "0" to
     * "3".
     */
    private String getBundleBranchBlock(Context context, String i) {
        String choice;
        if (i.equals("0")) {
            choice = context.getString(R.string.none);
        } else if (i.equals("1")) {
            choice = context.getString(R.string.left_b);
        } else if (i.equals("2")) {
            choice = context.getString(R.string.right_b);
        } else if (i.equals("3")) {
            choice = context.getString(R.string.non_spec);
        } else{
            choice = "-";
        }

        return "\"" + choice + "\"";

    }


    /**
     * Builds an object with one key, "ECG FINDINGS", whose array holds one single-key object per
     * finding in a fixed order. Plain fields go through ConstantsMethods.prepareValueForPdf and
     * QRS through its Double variant. The two coded fields go through the local mappers, which
     * supply their own quotes. The text starts with two spaces and ends without a trailing comma
     * or newline.
     */
    public String wrapDataForPdf(Context context) {
        String pdfBody = "";

        // getBundleBranchBlock(context, getBundleBranchBlock()) passes the stored code to the
        // private overload, which returns the quoted label.
        pdfBody = "  {\n" +
                "    \"ECG FINDINGS\": [\n" +
                "      {\n" +
                "        \"Date of ECG\": " + ConstantsMethods.prepareValueForPdf(getDateOfECG()) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Heart rate on ECG (bpm)\": " + ConstantsMethods.prepareValueForPdf(getHeartRateOnECG()) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"QRS duration (ms)\": " + ConstantsMethods.prepareValueForPdfDouble(getQrsDuration()) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Current heart rhythm\": " + getCurrentHeartRhythmOther(context, getCurrentHeartRhythm()) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Bundle branch block\": " + getBundleBranchBlock(context, getBundleBranchBlock()) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Left ventricular hypertrophy\": " + ConstantsMethods.prepareValueForPdf(getLeftVentricularHypertrophy()) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"QT interval (ms)\": " + ConstantsMethods.prepareValueForPdf(getQtInterval()) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"PR interval (ms)\": " + ConstantsMethods.prepareValueForPdf(getPrInterval()) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Comments\": " + ConstantsMethods.prepareValueForPdf(getComments()) + "\n" +
                "      }\n" +
                "    ]\n" +
                "  }";

        return pdfBody;
    }

    /**
     * Reads its keys through getStringValue, so any missing key aborts the whole extraction with
     * JSONException. The date arrives as a timestamp string and is passed through MyDateFormatter
     * and then getValueWithSafeNull before being stored.
     */
    public static ECGValues extractDataObject(JSONObject serverResponse) throws JSONException {

        String dateOfECG = ConstantsMethods.getValueWithSafeNull(MyDateFormatter.getDateFromTimeStamp(getStringValue(serverResponse, "DATE_OF_ECG")));
        String heartRateOnECG = getStringValue(serverResponse, "HEART_RATE_ECG");
        String qrsDuration = getStringValue(serverResponse, "QRS");
        String currentHeartRhythm = getStringValue(serverResponse, "HEART_RHYTHM_CAT");
        String bundleBranchBlock = getStringValue(serverResponse, "BRANCH_BLOCK_CAT");
        String leftVentricularHypertrophy = getStringValue(serverResponse, "LVH");
        String qtInterval = getStringValue(serverResponse, "ECG_QT_INTERVAL");
        String prInterval = getStringValue(serverResponse, "ECG_PR_INTERVAL");
        String comments = getStringValue(serverResponse, "COMMENTS");


        ECGValues ecgValues = new ECGValues(dateOfECG, heartRateOnECG, qrsDuration, currentHeartRhythm, bundleBranchBlock,
                leftVentricularHypertrophy, qtInterval, prInterval, comments);
        // Set after construction because the constructor has no parameter for it;
        // HEART_RHYTHM_OTHER is required just like the other keys.
        ecgValues.currentHeartRhythmOther = getStringValue(serverResponse, "HEART_RHYTHM_OTHER");

        return ecgValues;
    }

    /**
     * JSONObject.getString throws JSONException when the key is absent; otherwise the value is
     * passed through ConstantsMethods.getValueWithSafeNull.
     */
    public static String getStringValue(JSONObject jsonObject, String key) throws JSONException {
        String str = ConstantsMethods.getValueWithSafeNull(jsonObject.getString(key));
        return str;
    }
}
