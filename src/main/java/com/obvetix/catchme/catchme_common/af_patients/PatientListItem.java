/*
 * Plain holder for one patient row in a list. It stores email, names, gender, main diagnosis,
 * photo bytes, data status, notification counter, access level and a dependent flag, all public
 * and set once by the constructor.
 */
package com.obvetix.catchme.catchme_common.af_patients;

public class PatientListItem{
    public String emailAddress;
    public String firstName;
    public String lastName;
    public String gender;
    public String mainDiagnosis;
    public byte[] photo;
    public int dataStatus;
    public String notificationCounter;
	public int accessLevel;
	public boolean dependent;

    /**
     * Arguments are stored unchanged and in order: name goes to firstName, surname to lastName,
     * and patientDependent to dependent.
     */
    public PatientListItem(String userEmail, String name, String surname, String gender,
                           String mainDiagnosis, byte[] photo, int dataStatus,
                           String notificationCounter, int accessLevel,
                           boolean patientDependent) {
        this.emailAddress = userEmail;
        this.firstName = name;
        this.lastName = surname;
        this.gender = gender;
        this.mainDiagnosis = mainDiagnosis;
        this.photo = photo;
        this.dataStatus = dataStatus;
        this.notificationCounter = notificationCounter;
		this.accessLevel=accessLevel;
		this.dependent = patientDependent;
    }
}
