/*
 * Display callbacks that the presenter uses to show loaded data, converted height and weight, BMI
 * and age.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

public interface PersonalDataView {

    void setPersonalData(Patient personalData);

    void setPhotoToImageView();

    void toggleMainDiagnosis();

    void setBMI(String bmiValue);

    void setAge(String age);

    void setHeightWeight(String height, String inches, String weight);

    void setLoginRegistrationPopOver();
}
