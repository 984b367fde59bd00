/*
 * Callbacks that medication list rows use to report adds, deletions, field edits and comments,
 * each medication addressed by its section id and medication id.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

public interface AFMedicationClickListener {

    void onAddItemClick(int list_id, int item_position);

    void deleteMedication(int section_id, String med_id);

    void setMedDose(int sectionId, String medId, String dose);
    void setMedDate(int sectionId, String medId, String date);
    void setMedWhen(int sectionId, String medId, String when);
    void setComments(String comments);

}
