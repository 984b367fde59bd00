/*
 * Computes body mass index from centimetres and kilograms and maps a BMI value to a descriptive
 * sentence.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

public class BmiCalculator {

    public static double getBmi(double heightInCentimeter, double weightInKG) {
        double BMIindex = 0.0;
        double heightInMeter = heightInCentimeter / 100.0;
        // Example: 175 cm and 70 kg give 70 / (1.75 × 1.75) ≈ 22.86; a zero height divides by zero
        // and yields Infinity or NaN rather than throwing.
        BMIindex = weightInKG / (heightInMeter * heightInMeter);
        return BMIindex;
    }

    public String getBMIAnalysis(double bmi) {
        String bmiResult = "";
        // Bands are tested in ascending order with exclusive upper bounds, so 22.86 falls in
        // "normal weight" and exactly 24 in "overweight"; NaN fails every comparison and reaches
        // the last branch.
        if (bmi < 16) {
            bmiResult = "You are seriously underweight";
        } else if (bmi < 18) {
            bmiResult = "You are underweight";
        } else if (bmi < 24) {
            bmiResult = "You are normal weight";
        } else if (bmi < 29) {
            bmiResult = "You are overweight";
        } else if (bmi < 35) {
            bmiResult = "You are seriously overweight";
        } else {
            bmiResult = "You are gravely overweight";
        }
        return bmiResult;
    }
}
