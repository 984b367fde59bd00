package com.obvetix.catchme.catchme_common.my_af_data.medications;

/**
 * A medication of the catalogue: its id and name.
 */
public class Medication {

    String medId;
    String medName;

    public Medication(String medId, String medName) {
        this.medId = medId;
        this.medName = medName;
    }

    public String getMedId() {
        return medId;
    }

    public String getMedName() {
        return medName;
    }
}
