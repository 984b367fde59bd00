/*
 * Plain user record: emailAddress defaults to an empty string rather than null, and type code 1
 * marks a patient while 2 marks an HCP.
 */
package com.obvetix.catchme.catchme_common.my_af_data;

public class User {
    public int uniqueId;
    public static final int USER_TYPE_PATIENT = 1;
    public static final int USER_TYPE_HCP = 2;

    public String emailAddress = "";
    public String ownerEmailAddress;
    public String syncTimeStamp;
}
