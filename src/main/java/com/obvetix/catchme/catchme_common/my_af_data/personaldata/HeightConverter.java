/*
 * Converts heights between feet and inches and centimetres, returning text and storing the last
 * results in its fields as a side effect.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

public class HeightConverter {
    double inInches;
    double inFeet;
    double inCentimeters;

    public String convertInchesToCenti(double inchesInput, double feetInput)
    {
        // Feet are turned into inches before multiplying by 2.54: 5 ft 10 in becomes 70 in, then
        // 177.8 cm.
        inCentimeters = (inchesInput + (feetInput* 12.0))*2.54;
        return String.valueOf(inCentimeters);
    }

    //Send back string with # separated value for inches and feet
    public String convertCentiToInches(double centiInput)
    {
        // Splits total inches into whole feet and the remainder: 177.8 cm gives about 70.00004 in,
        // remainder about 10.00004, feet (70.00004 - 10.00004) / 12 = 5.0, so the text is roughly
        // "5.0#10.00004".
        inInches=(centiInput*0.393701);
        inFeet=(inInches%12.0);
        double tempDouble=inInches;
        tempDouble=(inInches-inFeet)/12.0;
        inFeet=tempDouble;
        return String.valueOf(inFeet) + "#" + String.valueOf(inInches%12.0);
    }
}
