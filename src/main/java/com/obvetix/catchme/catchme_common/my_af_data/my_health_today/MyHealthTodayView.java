/*
 * Lets the presenter push formatted creatinine, LVEF category and GFR strings, plus loaded
 * records, to the screen.
 */
package com.obvetix.catchme.catchme_common.my_af_data.my_health_today;

public interface MyHealthTodayView {

    void setSerumCreatinine(String value);
    void setLvefCat(String lvefCat);
    void setECGValues(ECGValues eCGValues);
    void setEchoValues(EchoValues values);
    void setLabValues(LabValues labValues);
    void setGFR(String value);



}
