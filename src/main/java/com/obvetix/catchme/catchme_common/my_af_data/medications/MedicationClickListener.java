/*
 * Callbacks, keyed by section and medication id, for deleting medications, editing dose, timing
 * and date, and adding items.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

public interface MedicationClickListener {

    void deleteMedication(int section,String id);

    void onAddItemClick(int section);

    void setMedDose(int section,String id,String dose);

    void setMedWhen(int section,String id,String when);

    void setMedDate(int section,String id,String date);



}
