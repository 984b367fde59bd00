/*
 * Four strings are set once in the constructor and only read afterwards. Nothing here checks them,
 * so any of them may be null or empty.
 */
package com.obvetix.catchme.catchme_common.pdf.aftm_pdf_gen;

/**
 * One medication row of the treatment PDF.
 */
public class DrugItem {

    private String name;
    private String dose;
    private String when;
    private String since;

    /**
     * All four arguments are strings, so passing them in the wrong order still compiles and puts
     * values in the wrong PDF columns.
     */
    public DrugItem(String name, String dose, String when, String since) {
        this.name = name;
        this.dose = dose;
        this.when = when;
        this.since = since;
    }

    public String getName() {
        return name;
    }

    public String getDose() {
        return dose;
    }

    public String getWhen() {
        return when;
    }

    public String getSince() {
        return since;
    }
}
