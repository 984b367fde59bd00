/*
 * Groups height fields in inches, feet and centimetres with two conversion methods returning a
 * fixed value.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

public class Height {
    double inInches;
    double inFeet;
    double inCentimeters;

    public double convertInchesToCenti()
    {
        return 1.0;
    }

    public double convertCentiToInches()
    {
        return 1.0;
    }
}
