/*
 * Holds one patient's personal record on top of the inherited User email and owner fields.
 * extractDataObject builds one from the first entry of a server reply, wrapDataToJson turns it
 * into an upload payload, and wrapDataForPdf into report text, using AgeCalculator and
 * BmiCalculator for derived values. equals and hashCode compare only the descriptive fields, not
 * identity fields such as the email addresses.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

import com.brimemex.utility.utils.behavior.Behavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Patient extends User{

    /**
     * Starts at -1 and is not filled by extractDataObject nor used by equals, hashCode or either
     * JSON builder.
     */
    public int uniqueId;
    public String firstName;
    public String lastName;
    public String dateOfBirth;
    public String mainDiagnosis;
    public String gender;
    public double weight;
    public double bmi;
    /**
     * Starts at -1 and is replaced only when the server reply contains an integer ACCESS_TYPE.
     */
    public int accessLevel;
    public double heightInCenti;
    public boolean unitSystem;
    public int hcpAccessCount;
    /**
     * Both constructors overwrite this initial value, with "" or with the other patient's value;
     * it is sent as imperialMetric and read from IMPERIAL_METRIC.
     */
    public String savedUnitSystem = "M";
    /**
     * Never filled from server JSON or written to either payload in this class.
     */
    public byte[] patientImage = null;
    public String timeStamp;

    /**
     * Sentinels mark an empty record: -1 for numeric identifiers and levels, empty strings for
     * text, and null for dateOfBirth and timeStamp.
     */
    public Patient() {
        super();
        emailAddress = "";
        uniqueId = -1;
        firstName = "";
        lastName = "";
        dateOfBirth = null;
        mainDiagnosis = "";
        gender = "";
        weight = 0.0;
        bmi = 0.0;
        accessLevel = -1;
        heightInCenti = 0.0;
        unitSystem = false;
        hcpAccessCount = -1;
        savedUnitSystem = "";
        patientImage = null;
        ownerEmailAddress = "";
        timeStamp = null;
    }

    /**
     * Field-by-field copy; patientImage is assigned by reference, so both patients share one byte
     * array.
     */
    public Patient(Patient other){
        this.emailAddress = other.emailAddress;
        this.uniqueId = other.uniqueId;
        this.firstName = other.firstName;
        this.lastName = other.lastName;
        this.dateOfBirth = other.dateOfBirth;
        this.mainDiagnosis = other.mainDiagnosis;
        this.gender = other.gender;
        this.weight = other.weight;
        this.bmi = other.bmi;
        this.accessLevel = other.accessLevel;
        this.heightInCenti = other.heightInCenti;
        this.unitSystem = other.unitSystem;
        this.hcpAccessCount = other.hcpAccessCount;
        this.savedUnitSystem = other.savedUnitSystem;
        this.patientImage = other.patientImage;
        this.ownerEmailAddress = other.ownerEmailAddress;
        this.timeStamp = other.timeStamp;
    }

    /**
     * Returns null when Stamm_Data is present but not an array; a missing key, an empty array or
     * any missing required field throws JSONException. Only the first array entry is read.
     */
    public static Patient extractDataObject(JSONObject result) throws JSONException {
        Object stammObj = result.get("Stamm_Data");
        if (!(stammObj instanceof JSONArray)) {
            return null;
        }
        JSONArray stamm_Data = (JSONArray) stammObj;
        JSONObject jsonObject = stamm_Data.getJSONObject(0);
        Patient patient = new Patient();
        patient.emailAddress = Behavior.getStringNullSafe(jsonObject.getString("USER_NAME"));
        patient.firstName = Behavior.getStringNullSafe(jsonObject.getString("FIRST_NAME"));
        patient.lastName = Behavior.getStringNullSafe(jsonObject.getString("LAST_NAME"));
        patient.gender = Behavior.getStringNullSafe(jsonObject.getString("GENDER"));
        // DOB is converted from the server's date format by MyDateFormatter before storing.
        patient.dateOfBirth = MyDateFormatter.getDateStringFromServerDate(jsonObject.getString("DOB"));
        patient.heightInCenti = jsonObject.getDouble("HEIGHT");
        patient.weight = jsonObject.getDouble("WEIGHT");
        patient.mainDiagnosis = Behavior.getStringNullSafe(jsonObject.getString("MAIN_DIAGNOSIS"));
        patient.timeStamp = Behavior.getStringNullSafe(jsonObject.getString("TIMESTAMP"));
        patient.ownerEmailAddress = Behavior.getStringNullSafe(jsonObject.getString("OWNER_NAME"));
        patient.savedUnitSystem = Behavior.getStringNullSafe(jsonObject.getString("IMPERIAL_METRIC"));
        // extract access level
        try {
            // A missing or non-integer ACCESS_TYPE throws, is swallowed below, and leaves the -1
            // default.
            patient.accessLevel = jsonObject.getInt("ACCESS_TYPE");
        } catch (JSONException e2) {
            // ACCESS_TYPE is optional, keep the default
        }

        return patient;
    }

    /**
     * Builds the upload JSON by concatenation; middleName, photo and contact are always sent
     * empty, and height and weight are quoted doubles, so 175 cm is sent as "175.0". The owner or
     * hcp fragment from appendOwenerHcpEmail is inserted directly after emailAddress.
     */
    public static String wrapDataToJson(Patient patient, String hcpEmail, boolean isHcp) {
        return "{"
                + "\"emailAddress\":\"" + jsonText(patient.emailAddress) + "\","
                + ConstantsMethods.appendOwenerHcpEmail(hcpEmail, isHcp)
                + "\"firstName\":\"" + jsonText(patient.firstName) + "\","
                + "\"middleName\":\"" + "" + "\","
                + "\"lastName\":\"" + jsonText(patient.lastName) + "\","
                + "\"gender\":\"" + jsonText(patient.gender) + "\","
                + "\"dob\":\"" + jsonText(MyDateFormatter.getYyyyMmDdFromDdMmYyyy(patient.dateOfBirth)) + "\","
                + "\"photo\":\"" + "" + "\","
                + "\"contact\":\"" + "" + "\","
                + "\"height\":\"" + String.valueOf(patient.heightInCenti) + "\","
                + "\"weight\":\"" + String.valueOf(patient.weight) + "\","
                + "\"mainDiagnosis\":\"" + jsonText(patient.mainDiagnosis) + "\","
                + "\"imperialMetric\":\"" + jsonText(patient.savedUnitSystem) + "\""
                + "}";
    }

    /**
     * Same escaping as elsewhere: JSONObject.quote output minus its surrounding quotes, so a"b
     * becomes a\"b, and a null becomes the text null.
     */
    private static String jsonText(Object value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Returns only the whole-year part of the age, as text; getAge returns the same number as an
     * int.
     */
    public static String calculateAge(String dob){
        return String.valueOf(AgeCalculator.calculateAge(dob).getYears());
    }

    public static int getAge(String dob){
        return AgeCalculator.calculateAge(dob).getYears();
    }

    public byte[] getPatientImage() {
        return patientImage;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public double getHeightInCenti() {
        return heightInCenti;
    }

    public void setHeightInCenti(double heightInCenti) {
        this.heightInCenti = heightInCenti;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMainDiagnosis() {
        return mainDiagnosis;
    }

    public void setMainDiagnosis(String mainDiagnosis) {
        this.mainDiagnosis = mainDiagnosis;
    }

    public String getSavedUnitSystem() {
        return savedUnitSystem;
    }

    public void setSavedUnitSystem(String savedUnitSystem) {
        this.savedUnitSystem = savedUnitSystem;
    }

    public boolean isUnitSystem() {
        return unitSystem;
    }

    public void setUnitSystem(boolean unitSystem) {
        this.unitSystem = unitSystem;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getHcpAccessCount() {
        return hcpAccessCount;
    }

    public void setHcpAccessCount(int hcpAccessCount) {
        this.hcpAccessCount = hcpAccessCount;
    }


    @Override
    public String toString() {
        // Surname comes first, separated by one space.
        return lastName + " " + firstName;
    }

    public boolean isDependent() {
        // True when the patient's email differs from the owner's, so a patient who owns its own
        // record is not dependent.
        return !emailAddress.equals(ownerEmailAddress);
    }

    /**
     * Produces JSON-style text with a "Personal Data" array of single-key objects. Age is
     * recomputed from dateOfBirth each time, and BMI comes from height and weight formatted to two
     * decimals in the default locale, e.g. 175 cm and 70 kg give "22.86".
     */
    public String wrapDataForPdf() {
        return  "{\n" +
                "    \"Personal Data\": [\n" +
                "      {\n" +
                "        \"First Name\": " + ConstantsMethods.prepareValueForPdf(firstName) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Surname\": " + ConstantsMethods.prepareValueForPdf(lastName) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Date of Birth\": " + ConstantsMethods.prepareValueForPdf(dateOfBirth) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Age\": \"" + calculateAge(dateOfBirth) + "\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"Height\": " + ConstantsMethods.prepareValueForPdfDouble(heightInCenti) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"weight\": " + ConstantsMethods.prepareValueForPdfDouble(weight) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"BMI\": " + ConstantsMethods.prepareValueForPdfDouble(String.format("%.2f", BmiCalculator.getBmi(heightInCenti, weight))) + "\n" +
                "      },\n" +
                "      {\n" +
                "        \"Main Diagnosis\": " + ConstantsMethods.prepareValueForPdf(mainDiagnosis) + "\n" +
                "      }\n" +
                "    ]\n" +
                "  }";
    }

    @Override
    public int hashCode() {
        // Mixes the same fields equals compares, starting from 7 and multiplying by 31 per field,
        // so equal patients always hash alike.
        int result = 7;

        result = 31 * result + getHash(unitSystem);
        result = 31 * result + getHash(firstName);
        result = 31 * result + getHash(lastName);
        result = 31 * result + getHash(dateOfBirth);
        result = 31 * result + getHash(mainDiagnosis);
        result = 31 * result + getHash(gender);
        result = 31 * result + getHash(weight);
        result = 31 * result + getHash(heightInCenti);
        result = 31 * result + getHash(accessLevel);
        result = 31 * result + getHash(savedUnitSystem);

        return result;
    }

    /**
     * Generic parameter autoboxes primitives so they share this helper; null contributes 0.
     */
    private <E> int getHash(E object) {
        return object != null ? object.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        // Exact class comparison means an instance of a subclass is never equal to a plain
        // Patient.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        Patient patient = (Patient) obj;
        // Text fields other than dateOfBirth are compared with this side's equals and must be
        // non-null here; weight and height use exact double equality. Email, owner, id, timestamp,
        // access count and image are ignored, so two records differing only in those count as
        // equal.
        return patient.unitSystem == this.unitSystem
                && this.firstName.equals(patient.firstName)
                && this.lastName.equals(patient.lastName)
                && (this.dateOfBirth == null ? patient.dateOfBirth == null : this.dateOfBirth.equals(patient.dateOfBirth))
                && this.mainDiagnosis.equals(patient.mainDiagnosis)
                && this.gender.equals(patient.gender)
                && patient.weight == this.weight
                && patient.heightInCenti == this.heightInCenti
                && patient.unitSystem == this.unitSystem
                && patient.accessLevel == this.accessLevel
                && this.savedUnitSystem.equals(patient.savedUnitSystem);
    }
}
