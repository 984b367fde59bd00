package com.obvetix.catchme.catchme_common.my_af_data.af_episodes.graph;

import java.io.Serializable;

/**
 * Serializable so a list of holders can travel through a Bundle. monthName is filled from the year
 * argument. data is stored by reference.
 */
public class DataHolder implements Serializable {
    private float[] data;
    private String monthName;

    // Constructor to set data for holder
    public DataHolder(float[] graphdata, String year) {

        data = graphdata;
        monthName = year;

    }

    // Get data from data holder
    public float[] getData() {
        return data;
    }

    // Set data for holder
    public void setData(float[] data) {

        this.data = data;

    }

    // Get Month name
    public String getMonthName() {
        return monthName;
    }

    // Set Month name
    public void setMonthName(String monthName) {

        this.monthName = monthName;

    }


}
