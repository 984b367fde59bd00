/*
 * Holds one patient's lab readings (systolic and diastolic blood pressure, pulse, serum creatinine
 * with its unit, GFR) as strings, plus the time they were recorded. Instances are built from the
 * server JSON by extractDataObject or read back from the local table by the database manager, and
 * they leave as a PDF fragment through wrapDataForPdf. Equality and hashing use only the five
 * reading fields, so two records that differ only in creatinine unit or timestamp count as equal.
 */
package com.obvetix.catchme.catchme_common.my_af_data.my_health_today;

import android.content.Context;
import android.text.TextUtils;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object for health today lab values
 */

public class LabValues {

    /**
     * Readings are kept as text exactly as stored or received; nothing in this class parses them
     * as numbers.
     */
    public String sysBloodPressure;
    public String diastBloodPressure;
    public String pulse;
    public String serumCreatinine;
    public String creatinineUnit;
    public String gfr;

    /**
     * Time the readings were taken, which is separate from the local write time the database
     * manager adds; the no-arg constructor leaves this null.
     */
    public String lastUpdatedTime;

    /**
     * Constructor
     */
    public LabValues() {
        // Empty strings rather than null give a new record blank values for the PDF wrapper and
        // the database insert; lastUpdatedTime is not set here.
        this.sysBloodPressure = "";
        this.diastBloodPressure = "";
        this.pulse = "";
        this.serumCreatinine = "";
        this.creatinineUnit = "";
        this.gfr = "";
    }

    /**
     * Constructor
     * @param sysBloodPressure
     * @param diastBloodPressure
     * @param pulse
     * @param serumCreatinine
     * @param creatinineUnit
     * @param gfr
     * @param lastUpDateTime
     */
    public LabValues(String sysBloodPressure, String diastBloodPressure, String pulse, String serumCreatinine, String creatinineUnit, String gfr, String lastUpDateTime) {
        // All arguments are Strings taken by position, so their order must match the call in
        // extractDataObject.
        this.sysBloodPressure = sysBloodPressure;
        this.diastBloodPressure = diastBloodPressure;
        this.pulse = pulse;
        this.serumCreatinine = serumCreatinine;
        this.creatinineUnit = creatinineUnit;
        this.gfr = gfr;
        this.lastUpdatedTime = lastUpDateTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // TextUtils.equals treats two nulls as equal but null and an empty string as different, so
        // a default record with empty fields does not equal one whose fields are null.
        LabValues other = (LabValues) obj;
        if (!TextUtils.equals(this.pulse, other.pulse))
            return false;
        else if (!TextUtils.equals(this.serumCreatinine, other.serumCreatinine))
            return false;
        else if (!TextUtils.equals(this.sysBloodPressure, other.sysBloodPressure))
            return false;
        else if (!TextUtils.equals(this.diastBloodPressure, other.diastBloodPressure))
            return false;
        else if (!TextUtils.equals(this.gfr, other.gfr))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, starting at 3 and multiplying by 53
        // before each field is added; a null field adds 0, which matches TextUtils.equals treating
        // two nulls as equal, so equal objects hash alike.
        int hash = 3;
        hash = 53 * hash + (this.sysBloodPressure != null ? this.sysBloodPressure.hashCode() : 0);
        hash = 53 * hash + (this.diastBloodPressure != null ? this.diastBloodPressure.hashCode() : 0);
        hash = 53 * hash + (this.serumCreatinine != null ? this.serumCreatinine.hashCode() : 0);
        hash = 53 * hash + (this.gfr != null ? this.gfr.hashCode() : 0);
        hash = 53 * hash + (this.pulse != null ? this.pulse.hashCode() : 0);
        return hash;
    }

    /**
     * Gets all values form the object
     */
    public String getAllFields() {
        // Output is the class name followed by ' Object {', then one indented 'name: value' line
        // for each field declared in this class, then a closing brace.
        StringBuilder result = new StringBuilder();
        String newLine = System.getProperty("line.separator");

        result.append(this.getClass().getName());
        result.append(" Object {");
        result.append(newLine);
        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();
        //print field names paired with their values
        for (Field field : fields) {
            result.append("  ");
            // If a field cannot be read, the exception is printed and that line keeps only the
            // name and the colon.
            try {
                result.append(field.getName());
                result.append(": ");
                result.append(field.get(this));
            } catch (IllegalAccessException ex) {
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");

        return result.toString();
    }


    /**
     * Lab values formatted for the PDF report
     */
    public String wrapDataForPdf(Context context) {
        // Opens the 'My Health Today' array but does not close it; MyHealthTodayObj.wrapDataForPdf
        // appends the echo and ECG fragments after this one and then the closing brackets. Pulse,
        // creatinine and GFR are each written as a two-item array holding the value and a
        // localized unit string, while the two blood pressures carry no unit.
        return  new StringBuilder().append("\n")
                .append("    \"My Health Today\": [\n")
                .append("      {\n")
                .append("        \"Systolic blood pressure\": ").append(ConstantsMethods.prepareValueForPdfDouble(sysBloodPressure)).append("\n")
                .append("      },\n")
                .append("      {\n")
                .append("        \"Diastolic blood pressure\": ").append(ConstantsMethods.prepareValueForPdfDouble(diastBloodPressure)).append("\n")
                .append("      },\n")
                .append("      {\n")
                .append("        \"Pulse\": [")
                .append(ConstantsMethods.prepareValueForPdfDouble(pulse)).append(", ").append(ConstantsMethods.prepareValueForPdf(context.getString(R.string.unitBeatsPerMinut)))
                .append("]")
                .append("      },\n")
                .append("      {\n")
                .append("        \"Serum creatinine\": [")
                .append(ConstantsMethods.prepareValueForPdfDouble(serumCreatinine)).append(", ").append(ConstantsMethods.prepareValueForPdf(context.getString(R.string.unitSerumCretinine)))
                .append("]")
                .append("      },\n")
                .append("      {\n")
                .append("        \"Glomerular filtration rate(GFR)\": [")
                .append(ConstantsMethods.prepareValueForPdfDouble(gfr)).append(", ").append(ConstantsMethods.prepareValueForPdf(context.getString(R.string.unitGFR)))
                .append("]")
                .append("      },\n")
                .append("      {\n")
                .append("        \"separator\": \"empty\"\n")
                .append("      }    \n")
                .toString();
    }

    /**
     * Lab values are not wrapped on their own; returns an empty string
     *
     */
    public String wrapDataObject() {
        return "";
    }

    /**
     * Method to process Lab Values JSON object downloaded from the server
     *
     */
    public static LabValues extractDataObject(JSONObject serverLabValues) throws JSONException {

        // Every key is read through ECGValues.getStringValue, and the health timestamp is passed
        // through MyDateFormatter.getDateFromTimeStamp before it is stored as lastUpdatedTime.
        LabValues labValues = new LabValues(
                ECGValues.getStringValue(serverLabValues, "SYST_BLOOD_PRESSURE"),     //Systolic blood pressure
                ECGValues.getStringValue(serverLabValues, "DIAST_BLOOD_PRESSURE"),    //Diastolic blood pressure
                ECGValues.getStringValue(serverLabValues, "PULSE"),                   //Pulse
                ECGValues.getStringValue(serverLabValues, "SERUM_CREATININE"),        //Serum creatinine
                ECGValues.getStringValue(serverLabValues, "CREATININE_UNIT"),         //Serum creatinine unit
                ECGValues.getStringValue(serverLabValues, "GFR"),                     //GFR
                MyDateFormatter.getDateFromTimeStamp(ECGValues.getStringValue(serverLabValues, "HEALTH_TIMESTAMP")) //Timestamp - last updated time
        );
        return labValues;
    }

}
