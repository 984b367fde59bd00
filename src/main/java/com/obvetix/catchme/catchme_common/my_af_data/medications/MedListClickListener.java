/*
 * A single callback that receives the Medication selected by a list item click.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

public interface MedListClickListener {

    void onItemClick(Medication patientMed);


}
