/*
 * Holds one echocardiogram report as strings and turns it into JSON-style text for a PDF.
 * extractDataObject fills every field from a JSONObject by key. wrapDataForPdf then reads those
 * fields in a fixed order. Coded entries pass through private label helpers, which map a small
 * numeric code to a localized string from the Context and wrap it in double quotes; measured and
 * free-text entries go through prepareValueForPdf instead. Three coded fields are first shifted by
 * fromScreenGrade, because their stored scale starts one higher than the helpers' scale.
 */
package com.obvetix.catchme.catchme_common.my_af_data.my_health_today;

import android.content.Context;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import static com.obvetix.catchme.catchme_common.constants.ConstantsMethods.prepareValueForPdf;

/**
 * Fields are package-private, so extractDataObject and other code in this package write them
 * directly without the setters. The E/e' ratio value, LVEF category, valve and approval fields
 * have no getter or setter.
 */
public class EchoValues {
    String dateOfEcho;
    /**
     * Holds a code, not text: wrapDataForPdf prints "1", "2" and "3" as labels and any other value
     * as "-".
     */
    String qualityOfScan;
    String afAtTimeOfScan;
    String lvef;
    /**
     * Printed through fromScreenGrade, so a stored "1" reaches the label helper as "0" and comes
     * out as the normal label.
     */
    String commentOnSystolicFunction;
    String presenceOfDiastolicDysfunction;
    String eARatio;
    String ivrt;
    String mitralDecelerationTime;
    String eERatio;
    String eERatioCat;
    String leftAtrialDilatation;
    String laWidth;
    String laArea;
    String laVolume;
    String prostheticValve;
    /**
     * The four per-valve prosthetic fields hold codes mapped by getProstheticValue, whose scale
     * starts at "1" for none, so a "0" here prints "-".
     */
    String prostheticAorticValve;
    String prostheticMitralValve;
    String prostheticTricuspidValve;
    String prostheticPulmonaryValve;
    String signsOfFluidOverload;
    String otherMajorFindings;
    /**
     * Each valve has a raw stenosis and regurgitation value plus a Cat field for each.
     * wrapDataForPdf reads the Cat field as a grade from "0" to "3" without any shift and prints
     * anything else as "-".
     */
    String aorticValveSten;
    String aorticValveStenCat;
    String aorticValveReg;
    String aorticValveRegCat;
    String mitralValveSten;
    String mitralValveStenCat;
    String mitralValveReg;
    String mitralValveRegCat;
    String tricuspidValveSten;
    String tricuspidValveStenCat;
    String tricuspidValveReg;
    String tricuspidValveRegCat;
    String pulmonaryValveSten;
    String pulmonaryValveStenCat;
    String pulmonaryValveReg;
    String pulmonaryValveRegCat;

    String lvefCat;

    /**
     * Set only by extractDataObject; both constructors leave it at the int default 0.
     */
    int approvalStatus;

    /**
     * Every String field starts as "", so a fresh instance can go through wrapDataForPdf: each
     * coded entry prints "-", because "" matches no code and fromScreenGrade passes it through
     * unchanged.
     */
    public EchoValues() {
        this.dateOfEcho = "";
        this.qualityOfScan = "";
        this.afAtTimeOfScan = "";
        this.lvef = "";
        this.commentOnSystolicFunction = "";
        this.presenceOfDiastolicDysfunction = "";
        this.eARatio = "";
        this.ivrt = "";
        this.mitralDecelerationTime = "";
        this.eERatioCat = "";
        this.leftAtrialDilatation = "";
        this.laWidth = "";
        this.laArea = "";
        this.laVolume = "";

        this.prostheticValve = "";
        this.prostheticAorticValve = "";
        this.prostheticMitralValve = "";
        this.prostheticTricuspidValve = "";
        this.prostheticPulmonaryValve = "";

        this.signsOfFluidOverload = "";
        this.otherMajorFindings = "";

        this.aorticValveSten = "";
        this.aorticValveStenCat = "";
        this.aorticValveReg = "";
        this.aorticValveRegCat = "";
        this.mitralValveSten = "";
        this.mitralValveStenCat = "";
        this.mitralValveReg = "";
        this.mitralValveRegCat = "";
        this.tricuspidValveSten = "";
        this.tricuspidValveStenCat = "";
        this.tricuspidValveReg = "";
        this.tricuspidValveRegCat = "";
        this.pulmonaryValveSten = "";
        this.pulmonaryValveStenCat = "";
        this.pulmonaryValveReg = "";
        this.pulmonaryValveRegCat = "";

        this.lvefCat = "";
        this.eERatio = "";
    }

    /**
     * Only the listed fields are assigned here. The other valve stenosis and regurgitation fields
     * and their categories stay null, so they must be set before wrapDataForPdf is called, because
     * its label helpers call equals on them.
     */
    public EchoValues(String dateOfEcho, String qualityOfScan, String afAtTimeOfScan, String lvef,
                      String commentOnSystolicFunction, String presenceOfDiastolicDysfunction,
                      String eARatio, String ivrt, String mitralDecelerationTime,
                      String eERatioCat, String leftAtrialDilatation, String laWidth,
                      String laArea, String laVolume,
                      String eERatio, String lvefCat,
                      String aorticValveSten, String aorticValveReg,
                      String prostheticValve, String prostheticAorticValve, String prostheticMitralValve,
                      String prostheticTricuspidValve, String prostheticPulmonaryValve,
                      String signsOfFluidOverload, String otherMajorFindings) {
        // Arguments are stored as given, with no null check; a null in any coded argument makes
        // wrapDataForPdf throw once the helpers call equals or matches on it. approvalStatus is
        // not a parameter and stays 0.
        this.dateOfEcho = dateOfEcho;
        this.qualityOfScan = qualityOfScan;
        this.afAtTimeOfScan = afAtTimeOfScan;
        this.lvef = lvef;
        this.commentOnSystolicFunction = commentOnSystolicFunction;
        this.presenceOfDiastolicDysfunction = presenceOfDiastolicDysfunction;
        this.eARatio = eARatio;
        this.ivrt = ivrt;
        this.mitralDecelerationTime = mitralDecelerationTime;
        this.eERatioCat = eERatioCat;
        this.leftAtrialDilatation = leftAtrialDilatation;
        this.laWidth = laWidth;
        this.laArea = laArea;
        this.laVolume = laVolume;
        this.eERatio = eERatio;
        this.lvefCat = lvefCat;
        this.aorticValveSten = aorticValveSten;
        this.aorticValveReg = aorticValveReg;

        this.prostheticValve = prostheticValve;
        this.prostheticAorticValve = prostheticAorticValve;
        this.prostheticMitralValve = prostheticMitralValve;
        this.prostheticTricuspidValve = prostheticTricuspidValve;
        this.prostheticPulmonaryValve = prostheticPulmonaryValve;

        this.signsOfFluidOverload = signsOfFluidOverload;
        this.otherMajorFindings = otherMajorFindings;
    }

    public String getDateOfEcho() {
        return dateOfEcho;
    }

    public void setDateOfEcho(String dateOfEcho) {
        this.dateOfEcho = dateOfEcho;
    }

    public String getQualityOfScan() {
        return qualityOfScan;
    }

    /**
     * Expects the code "1" to "3" rather than label text. Any other non-null value prints "-", and
     * null makes wrapDataForPdf throw.
     */
    public void setQualityOfScan(String qualityOfScan) {
        this.qualityOfScan = qualityOfScan;
    }

    public String getAfAtTimeOfScan() {
        return afAtTimeOfScan;
    }

    public void setAfAtTimeOfScan(String afAtTimeOfScan) {
        this.afAtTimeOfScan = afAtTimeOfScan;
    }

    public String getLvef() {
        return lvef;
    }

    public void setLvef(String lvef) {
        this.lvef = lvef;
    }

    public String getCommentOnSystolicFunction() {
        return commentOnSystolicFunction;
    }

    public void setCommentOnSystolicFunction(String commentOnSystolicFunction) {
        this.commentOnSystolicFunction = commentOnSystolicFunction;
    }

    public String getPresenceOfDiastolicDysfunction() {
        return presenceOfDiastolicDysfunction;
    }

    /**
     * Expects the screen scale "1" to "4". A value outside it reaches the label helper unchanged,
     * so a stored "0" also prints as none.
     */
    public void setPresenceOfDiastolicDysfunction(String presenceOfDiastolicDysfunction) {
        this.presenceOfDiastolicDysfunction = presenceOfDiastolicDysfunction;
    }

    public String geteARatio() {
        return eARatio;
    }

    public void seteARatio(String eARatio) {
        this.eARatio = eARatio;
    }

    public String getIvrt() {
        return ivrt;
    }

    public void setIvrt(String ivrt) {
        this.ivrt = ivrt;
    }

    public String getMitralDecelerationTime() {
        return mitralDecelerationTime;
    }

    public void setMitralDecelerationTime(String mitralDecelerationTime) {
        this.mitralDecelerationTime = mitralDecelerationTime;
    }

    public String geteERatioCat() {
        return eERatioCat;
    }

    public void seteERatioCat(String eERatioCat) {
        this.eERatioCat = eERatioCat;
    }

    public String getLeftAtrialDilatation() {
        return leftAtrialDilatation;
    }

    public void setLeftAtrialDilatation(String leftAtrialDilatation) {
        this.leftAtrialDilatation = leftAtrialDilatation;
    }

    public String getLaWidth() {
        return laWidth;
    }

    public void setLaWidth(String laWidth) {
        this.laWidth = laWidth;
    }

    public String getLaArea() {
        return laArea;
    }

    public void setLaArea(String laArea) {
        this.laArea = laArea;
    }

    public String getLaVolume() {
        return laVolume;
    }

    public void setLaVolume(String laVolume) {
        this.laVolume = laVolume;
    }

    public String getProstheticValve() {
        return prostheticValve;
    }

    public void setProstheticValve(String prostheticValve) {
        this.prostheticValve = prostheticValve;
    }

    public String getProstheticAorticValve() {
        return prostheticAorticValve;
    }

    /**
     * Takes a prosthetic code: "1" prints none, "2" tissue, "3" mechanic, and anything else "-".
     */
    public void setProstheticAorticValve(String prostheticAorticValve) {
        this.prostheticAorticValve = prostheticAorticValve;
    }

    public String getProstheticMitralValve() {
        return prostheticMitralValve;
    }

    public void setProstheticMitralValve(String prostheticMitralValve) {
        this.prostheticMitralValve = prostheticMitralValve;
    }

    public String getProstheticTricuspidValve() {
        return prostheticTricuspidValve;
    }

    public void setProstheticTricuspidValve(String prostheticTricuspidValve) {
        this.prostheticTricuspidValve = prostheticTricuspidValve;
    }

    public String getProstheticPulmonaryValve() {
        return prostheticPulmonaryValve;
    }

    public void setProstheticPulmonaryValve(String prostheticPulmonaryValve) {
        this.prostheticPulmonaryValve = prostheticPulmonaryValve;
    }

    public String getSignsOfFluidOverload() {
        return signsOfFluidOverload;
    }

    public void setSignsOfFluidOverload(String signsOfFluidOverload) {
        this.signsOfFluidOverload = signsOfFluidOverload;
    }

    public String getOtherMajorFindings() {
        return otherMajorFindings;
    }

    public void setOtherMajorFindings(String otherMajorFindings) {
        this.otherMajorFindings = otherMajorFindings;
    }

    /**
     * Overloads the public getter by its extra arguments and turns a quality code into a quoted
     * label: "1" poor quality, "2" diagnostic, "3" no comment, anything else, including "", "-".
     * For example, "2" gives the diagnostic string inside double quotes. value must not be null,
     * since equals is called on it.
     */
    private String getQualityOfScan(Context context, String value) {
        String result;
        if(value.equals("1")) {
            result = context.getString(R.string.poor_quality);
        } else if(value.equals("2")) {
            result = context.getString(R.string.diagnostic);
        } else if(value.equals("3")) {
            result = context.getString(R.string.no_comment);
        } else {
            result = "-";
        }
        // The added quotes make the label a JSON string value where wrapDataForPdf splices it in;
        // the "-" fallback is quoted the same way.
        return "\"" + result + "\"";
    }

    /**
     * Maps "1" to lateral, "2" to septal, "3" to average and anything else to "-", in the same
     * quoted form as the other helpers.
     */
    private String getEERatio(Context context, String value) {
        String result;
        if(value.equals("1")) {
            result = context.getString(R.string.lateral);
        } else if(value.equals("2")) {
            result = context.getString(R.string.septal);
        } else if(value.equals("3")) {
            result = context.getString(R.string.average);
        } else {
            result = "-";
        }

        return "\"" + result + "\"";
    }

    /**
     * The screen stores the systolic comment, diastolic dysfunction and LA dilatation from "1"
     * (normal or none) to "4" (severe), as its ids normal_id to severe_id say. This moves them
     * onto the label helpers' scale, which starts at "0".
     */
    private static String fromScreenGrade(String value) {
        // Worked cases: "4" becomes "3" (severe) and "1" becomes "0". The pattern must match the
        // whole string, so "0", "5", "12" and "" pass unchanged, and "" still ends as "-" in the
        // helper. A null value throws here on matches.
        return value.matches("[1-4]") ? String.valueOf(Integer.parseInt(value) - 1) : value;
    }

    /**
     * Grade scale from "0" normal to "3" severe. wrapDataForPdf feeds it the systolic comment
     * after fromScreenGrade, so a stored "3" arrives as "2" and prints moderate.
     */
    private String getSyctolicLVEFValue(Context context, String value) {
        String result;
        if(value.equals("0")) {
            result = context.getString(R.string.normal);
        } else if(value.equals("1")) {
            result = context.getString(R.string.mild);
        } else if(value.equals("2")) {
            result = context.getString(R.string.moderate);
        } else if(value.equals("3")) {
            result = context.getString(R.string.severe);
        } else {
            result = "-";
        }

        return "\"" + result + "\"";
    }

    /**
     * Same "0" to "3" scale as getSyctolicLVEFValue, but "0" prints none instead of normal. It
     * serves the diastolic dysfunction and LA dilatation entries, which are shifted by
     * fromScreenGrade first. It also serves the eight valve category entries, which are passed as
     * stored. So a stored "2" prints mild for LA dilatation but moderate for an aortic stenosis
     * category.
     */
    private String getDiastolicDisfunction(Context context, String value) {
        String result;
        if(value.equals("0")) {
            result = context.getString(R.string.none);
        } else if(value.equals("1")) {
            result = context.getString(R.string.mild);
        } else if(value.equals("2")) {
            result = context.getString(R.string.moderate);
        } else if(value.equals("3")) {
            result = context.getString(R.string.severe);
        } else {
            result = "-";
        }

        return "\"" + result + "\"";
    }

    /**
     * Unlike the grade helpers, this scale starts at "1": "1" none, "2" tissue, "3" mechanic. A
     * "0" or "" prints "-".
     */
    private String getProstheticValue(Context context, String value) {
        String result;
        if(value.equals("1")) {
            result = context.getString(R.string.none);
        } else if(value.equals("2")) {
            result = context.getString(R.string.tissue);
        } else if(value.equals("3")) {
            result = context.getString(R.string.mechanic);
        } else {
            result = "-";
        }
        return "\"" + result + "\"";
    }

    /**
     * Builds the text by string concatenation rather than a JSON library, so structure, quoting
     * and commas rest entirely on these literals. The result is a comma-separated run of top-level
     * objects. It begins with the findings object and ends with a separator object with no
     * trailing comma, so it only parses as JSON once placed inside an enclosing array. Every
     * String field read here must be non-null, because the helpers call equals or matches on them.
     */
    public String wrapDataForPdf(Context context) {
        // The "empty" row lists "Stenosis" then "Regurgitation" as the header for every valve
        // array below, so each valve must keep its stenosis category first and its regurgitation
        // category second. The separator objects are entries of the same run as the sections, so
        // adding or removing a section must keep the commas between objects intact.
        return "{  \n" +
                "    \"Echocardiographic Findings\": [\n" +
                "      {\n" +
                "        \"Date of echo\": " + prepareValueForPdf(dateOfEcho) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Quality of scan\": " + getQualityOfScan(context, qualityOfScan) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"In AF at time of scan?\": " + prepareValueForPdf(afAtTimeOfScan) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Left Ventricular ejection fraction (%)\": " + prepareValueForPdf(lvef) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Comment on systolic function if no LVEF\": " + getSyctolicLVEFValue(context, fromScreenGrade(commentOnSystolicFunction))  + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Presence of diastolic dysfunction\": " + getDiastolicDisfunction(context, fromScreenGrade(presenceOfDiastolicDysfunction)) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"E/A ratio\": " + prepareValueForPdf(eARatio) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"IVRT (ms)\": " + prepareValueForPdf(ivrt) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Mitral deceleration time (ms)\": " + prepareValueForPdf(mitralDecelerationTime) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"E/e’ ratio\": " + prepareValueForPdf(eERatio) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Left atrial dilatation\": " + getDiastolicDisfunction(context, fromScreenGrade(leftAtrialDilatation)) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"LA width (cm)\": " + prepareValueForPdf(laWidth) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"LA area (cm2)\": " + prepareValueForPdf(laArea) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"LA volume (mL)\": " + prepareValueForPdf(laVolume) + "\n" +
                "      }\n" +
                "    ]\n" +
                "  },  {\n" +
                "        \"separator\": \"empty\"\n" +
                "  },{\n" +
                "        \"Major valve disease\": [\n" +
                "          {\n" +
                "            \"empty\": [\n" +
                "              \"Stenosis\",\n" +
                "              \"Regurgitation\"\n" +
                "            ]\n" +
                "          },\n" +
                "          {\n" +
                "            \"Aortic valve\": [\n" +
                "              " + getDiastolicDisfunction(context, aorticValveStenCat) + ",\n" +
                "              " + getDiastolicDisfunction(context, aorticValveRegCat) + "\n" +
                "            ]\n" +
                "          },\n" +
                "          {\n" +
                "            \"Mitral valve\": [\n" +
                "              " + getDiastolicDisfunction(context, mitralValveStenCat) + ",\n" +
                "              " + getDiastolicDisfunction(context, mitralValveRegCat) + "\n" +
                "            ]\n" +
                "          },\n" +
                "          {\n" +
                "            \"Tricuspid valve\": [\n" +
                "              " + getDiastolicDisfunction(context, tricuspidValveStenCat) + ",\n" +
                "              " + getDiastolicDisfunction(context, tricuspidValveRegCat) + "\n" +
                "            ]\n" +
                "          },\n" +
                "          {\n" +
                "            \"Pulmonary valve\": [\n" +
                "              " + getDiastolicDisfunction(context, pulmonaryValveStenCat) + ",\n" +
                "              " + getDiastolicDisfunction(context, pulmonaryValveRegCat) + "\n" +
                "            ]\n" +
                "          }\n" +
                "        ]\n" +
                "      },\n" +
                "      {\n" +
                "        \"separator\": \"empty\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"Prosthetic valve\": [\n" +
                "          {\n" +
                "            \"Aortic valve\": " + getProstheticValue(context, prostheticAorticValve) + "\n" +
                "          },\n" +
                "          {\n" +
                "            \"Mitral valve\": " + getProstheticValue(context, prostheticMitralValve) + "\n" +
                "          },\n" +
                "          {\n" +
                "            \"Tricuspid valve\": " + getProstheticValue(context, prostheticTricuspidValve) + "\n" +
                "          },\n" +
                "          {\n" +
                "            \"Pulmonary valve\": " + getProstheticValue(context, prostheticPulmonaryValve) + "\n" +
                "          },\n" +
                "          {\n" +
                "            \"Signs of fluid overload\": " + prepareValueForPdf(signsOfFluidOverload) + "\n" +
                "          },\n" +
                "          {\n" +
                "            \"Other major findings\": " + prepareValueForPdf(otherMajorFindings) + "\n" +
                "          }\n" +
                "        ]\n" +
                "      },\n" +
                "      {\n" +
                "        \"separator\": \"empty\"\n" +
                "      }";
    }

    /**
     * Starts from the no-argument constructor and then assigns every field. Most values are read
     * through ECGValues.getStringValue under the key names shown, and only the last two reads use
     * JSONObject directly. JSONException is declared for those two reads.
     */
    public static EchoValues extractDataObject(JSONObject data) throws JSONException {
        EchoValues echoValues = new EchoValues();

        // dateOfEcho holds the result of MyDateFormatter.getDateFromTimeStamp applied to the
        // DATE_OF_ECHO value, not the raw JSON text.
        echoValues.dateOfEcho = MyDateFormatter.getDateFromTimeStamp(ECGValues.getStringValue(data, "DATE_OF_ECHO"));
        echoValues.qualityOfScan = ECGValues.getStringValue(data, "SCAN_QUALITY_CAT");
        echoValues.afAtTimeOfScan = ECGValues.getStringValue(data, "ATRIAL_FIBRALATION");
        echoValues.lvef = ECGValues.getStringValue(data, "LVEF");
        echoValues.lvefCat = ECGValues.getStringValue(data, "LVEF_CAT");
        // Category values are stored as read. fromScreenGrade is applied only when wrapDataForPdf
        // prints them, so the object keeps the stored scale and can be printed more than once
        // without shifting twice.
        echoValues.commentOnSystolicFunction = ECGValues.getStringValue(data, "NO_LVEF_COMMENT_CAT");
        echoValues.presenceOfDiastolicDysfunction = ECGValues.getStringValue(data, "DIASTOLIC_DYSFUNCTION_CAT");
        echoValues.eARatio = ECGValues.getStringValue(data, "EA_RATIO");
        echoValues.ivrt = ECGValues.getStringValue(data, "IVRT");
        echoValues.mitralDecelerationTime = ECGValues.getStringValue(data, "MITRAL_DEC_TIME");
        echoValues.eERatio = ECGValues.getStringValue(data, "EE_RATIO");
        echoValues.eERatioCat = ECGValues.getStringValue(data, "EE_RATIO_CAT");
        echoValues.leftAtrialDilatation = ECGValues.getStringValue(data, "LA_DILATATION_CAT");
        echoValues.laWidth = ECGValues.getStringValue(data, "LA_WIDTH");
        echoValues.laArea = ECGValues.getStringValue(data, "LA_AREA");
        echoValues.laVolume = ECGValues.getStringValue(data, "LA_VOLUME");

        // Each valve contributes four keys: raw stenosis, its category, raw regurgitation and its
        // category. Only the category values appear in the valve rows of wrapDataForPdf.
        echoValues.aorticValveSten = ECGValues.getStringValue(data, "AORTIC_STENOSIS");
        echoValues.aorticValveStenCat = ECGValues.getStringValue(data, "AORTIC_STENOSIS_CAT");
        echoValues.aorticValveReg = ECGValues.getStringValue(data, "AORTIC_REGURGITATION");
        echoValues.aorticValveRegCat = ECGValues.getStringValue(data, "AORTIC_REGURGITATION_CAT");
        echoValues.mitralValveSten = ECGValues.getStringValue(data, "MITRAL_STENOSIS");
        echoValues.mitralValveStenCat = ECGValues.getStringValue(data, "MITRAL_STENOSIS_CAT");
        echoValues.mitralValveReg = ECGValues.getStringValue(data, "MITRAL_REGURGITATION");
        echoValues.mitralValveRegCat = ECGValues.getStringValue(data, "MITRAL_REGURGITATION_CAT");
        echoValues.tricuspidValveSten = ECGValues.getStringValue(data, "TRICUSPID_STENOSIS");
        echoValues.tricuspidValveStenCat = ECGValues.getStringValue(data, "TRICUSPID_STENOSIS_CAT");
        echoValues.tricuspidValveReg = ECGValues.getStringValue(data, "TRICUSPID_REGURGITATION");
        echoValues.tricuspidValveRegCat = ECGValues.getStringValue(data, "TRICUSPID_REGURGITATION_CAT");
        echoValues.pulmonaryValveSten = ECGValues.getStringValue(data, "PULMONARY_STENOSIS");
        echoValues.pulmonaryValveStenCat = ECGValues.getStringValue(data, "PULMONARY_STENOSIS_CAT");
        echoValues.pulmonaryValveReg = ECGValues.getStringValue(data, "PULMONARY_REGURGITATION");
        echoValues.pulmonaryValveRegCat = ECGValues.getStringValue(data, "PULMONARY_REGURGITATION_CAT");

        echoValues.signsOfFluidOverload = ECGValues.getStringValue(data, "FLUID_OVERLOAD");
        echoValues.otherMajorFindings = ECGValues.getStringValue(data, "MAJOR_FINDINGS");

        // Prosthetic codes come from the PV_*_CAT keys and are mapped by getProstheticValue when
        // printed.
        echoValues.prostheticAorticValve = ECGValues.getStringValue(data, "PV_AORTIC_CAT");
        echoValues.prostheticMitralValve = ECGValues.getStringValue(data, "PV_MITRAL_CAT");
        echoValues.prostheticTricuspidValve = ECGValues.getStringValue(data, "PV_TRICUSPID_CAT");
        echoValues.prostheticPulmonaryValve = ECGValues.getStringValue(data, "PV_PULMONARY_CAT");

        // getInt throws JSONException when APPROVAL_STATUS is missing or cannot be read as an int,
        // and getString throws when PV_TOGGLE is missing. So a report without either key cannot be
        // extracted at all.
        echoValues.approvalStatus = data.getInt("APPROVAL_STATUS");
        echoValues.prostheticValve = data.getString("PV_TOGGLE");

        return echoValues;
    }
}
