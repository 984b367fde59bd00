package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

/**
 * Interface for listen to AfSummary click events
 */

public interface AfSummaryClickListener {
     /**
      * date is one of the strings from getAllSummaryDates and is forwarded to the AF_SUMMARY view.
      */
     void onItemClick(String date);

}
