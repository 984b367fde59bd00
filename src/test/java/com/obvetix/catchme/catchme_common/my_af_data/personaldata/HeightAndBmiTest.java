/*
 * Checks the feet-and-inches to centimetre conversions and the BMI value and label computed from
 * height and weight.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The height conversion and BMI that personal data shows. */
public class HeightAndBmiTest {

    @Test
    public void heightConvertsBothWaysAndGivesTheBmi() {
        HeightConverter converter = new HeightConverter();
        // 177.8 cm is 70 inches times 2.54, that is 5 feet 10 inches.
        assertEquals(177.8, Double.parseDouble(converter.convertInchesToCenti(10, 5)), 1e-9);
        // The result is feet and inches joined by '#': 180 / 2.54 ≈ 70.87 inches, that is 5 feet
        // and 10.87 inches.
        String[] feetInches = converter.convertCentiToInches(180).split("#");
        assertEquals(5.0, Double.parseDouble(feetInches[0]), 1e-9);
        assertEquals(10.87, Double.parseDouble(feetInches[1]), 0.01);

        // 81 kg over 1.8 m squared: 81 / 3.24 = 25.0.
        double bmi = BmiCalculator.getBmi(180, 81);
        assertEquals(25.0, bmi, 1e-9);
        assertEquals("You are overweight", new BmiCalculator().getBMIAnalysis(bmi));
        assertEquals("You are overweight", new BmiCalculator().getBMIAnalysis(24.0));
    }
}
