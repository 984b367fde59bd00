/*
 * Holds three separate counts and never normalises them, so an Age of 14 months stays 14 months
 * and does not become 1 year 2 months.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

/**
 * An age split into years, months and days.
 */
public class Age {

    private int days;
    private int months;
    private int years;

    /**
     * The argument order is days, months, years. A call with years first still compiles but swaps
     * the units.
     */
    public Age(int days, int months, int years) {
        this.days = days;
        this.months = months;
        this.years = years;
    }

    public int getDays() {
        return days;
    }

    public int getMonths() {
        return months;
    }

    public int getYears() {
        return years;
    }
}
