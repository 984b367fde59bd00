/*
 * Maps a user type and a patient status to one of the integer user-mode constants declared below.
 * getUserMode covers every user type and hands type 2 to getUserModeForHcp, which applies the
 * status rules for that case.
 */
package com.obvetix.catchme.catchme_common.my_af_data;

public class UserModes {
    public static final int NEW_PATIENT_BY_HCP = 1;
    public static final int NEW_PATIENT_BY_PATIENT = 2;
    public static final int EDIT_PATIENT_BY_HCP = 3;
    public static final int EDIT_PATIENT_BY_PATIENT = 4;
    public static final int INDEPENDENT_PATIENT = 5;
    public static final int HCP_VIEWING_PATIENT = 6;
    public static final int PATIENT_IN_PATIENT_APP = 7;
    public static final int PLAY_AROUND = 8;

    /** determines the user mode from the user type and the patient status
     * (user type 2 is an HCP)
     * */
    public static int getUserMode(int userType, int patientStatus ){
        int userModeNo = 0;
        if(userType == 2){
            userModeNo = getUserModeForHcp(patientStatus);
        }else {
            // For other user types, status 1 gives PATIENT_IN_PATIENT_APP, 2 or 3 gives
            // HCP_VIEWING_PATIENT, and any other value, such as 0, gives NEW_PATIENT_BY_PATIENT.
            if (patientStatus == 1) {
                userModeNo = PATIENT_IN_PATIENT_APP;
            }else if (patientStatus == 2 || patientStatus == 3) {
                userModeNo = HCP_VIEWING_PATIENT;
            }else{
                userModeNo = NEW_PATIENT_BY_PATIENT;
            }
        }
        return userModeNo;
    }

    /** obtain user mode for a hcp condition
     *
     * */
    public static int getUserModeForHcp(int patientStatus ){
        int userModeNo = 0;
        // Statuses 2 and 3 give the viewing mode for both user kinds; here status 1 means editing
        // and any other status means creating, so status 0 gives NEW_PATIENT_BY_HCP.
        if(patientStatus == 2 || patientStatus == 3){
            userModeNo = HCP_VIEWING_PATIENT;
        }else if (patientStatus == 1) {
            userModeNo = EDIT_PATIENT_BY_HCP;
        }else{
            userModeNo = NEW_PATIENT_BY_HCP;
        }
        return userModeNo;
    }
}
