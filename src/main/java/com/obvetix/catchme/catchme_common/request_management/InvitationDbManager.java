package com.obvetix.catchme.catchme_common.request_management;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obvetix.catchme.catchme_common.database.AfDbCommon;

import java.util.ArrayList;

/**
 * Local DB Manager for Invitation.
 */

public class InvitationDbManager extends AfDbCommon {

    public static final String TABLE_NAME = "invitation";

    //////////////// Column names ////////////////
    private static final String COL_FIRST_NAME = "firstName";
    private static final String COL_LAST_NAME = "lastName";
    private static final String COL_GENDER = "gender";
    private static final String COL_DOB = "dob";
    private static final String COL_MAIN_DIAGNOSIS = "mainDiagnosis";
    public static final String COL_ACCESS_LEVEL = "accessLevel";

    /////////////// Commands ////////////////
    public static final String CREATE_TABLE_COMMAND = "Create Table " + TABLE_NAME + "(" +
            "emailAddress" + " text primary key," +
            COL_FIRST_NAME + " text," +
            COL_LAST_NAME + " text," +
            COL_GENDER + " text," +
            COL_DOB + " text," +
            COL_MAIN_DIAGNOSIS + " text," +
            COL_ACCESS_LEVEL + " int)";

    public InvitationDbManager(Context context) {
        super(context);
    }

    /** Saves Invitation to local DB */
    public void save(InviteProfile invite){
        // emailAddress is the primary key. Inserting an address that is already stored fails and
        // leaves the existing row unchanged, because SQLiteDatabase.insert returns -1 instead of
        // throwing. Delete the row first to replace it.
        dbHelper.db.insert(TABLE_NAME,null,wrapInviteValues(invite));
    }

    /** Sets the access level of the stored row with this address */
    public void updateAccessLevel(String emailAddress, int accessLevel){
        ContentValues values = new ContentValues();
        values.put(COL_ACCESS_LEVEL, accessLevel);
        dbHelper.db.update(TABLE_NAME, values, "emailAddress = ? COLLATE NOCASE", new String[]{emailAddress});
    }

    /** Saves list of all invitations to local DB */
    public void saveAll(ArrayList<InviteProfile> requests){
        for(InviteProfile request:requests){
            save(request);
        }
    }

    /** Get all requests with edit access */
    public ArrayList<InviteProfile> getPatientRequest(){
        // Access level 1 marks edit access and 2 marks read only, matching the counts below.
        return getPatientInvitationList(1);
    }

    /** Get all requests with read only access */
    public ArrayList<InviteProfile> getPatientViewingRequest(){
        return getPatientInvitationList(2);
    }

    /** Get Invitation List using fired query */
    private ArrayList<InviteProfile> getPatientInvitationList(int accessLevel){
        ArrayList<InviteProfile> invites = new ArrayList<>();
        // Built by concatenation, for example "accessLevel=1".
        String where = COL_ACCESS_LEVEL + "=" + accessLevel;
        Cursor cursor = dbHelper.db.query(TABLE_NAME,null,where,null,null,null,null);
        // An empty table or no match gives an empty list, never null.
        if(cursor.moveToFirst()){
            do{
                invites.add(unWrapInviteValues(cursor));
            }while(cursor.moveToNext());
        }
        cursor.close();
        return invites;
    }

    public ArrayList<InviteProfile> getAssociatedHcps(){
        ArrayList<InviteProfile> invites = new ArrayList<>();
        Cursor cursor = dbHelper.db.query(TABLE_NAME,null,null,null,null,null,null);
        if(cursor.moveToFirst()){
            do{
                invites.add(unWrapInviteValues(cursor));
            }while(cursor.moveToNext());
        }
        cursor.close();
        return invites;
    }

    /** Returns number of entries which are editable access */
    public int getPatientInvitationCount(){
        String where = COL_ACCESS_LEVEL + "=" + 1;
        // count(*) always yields one row, so moveToFirst succeeds and a missing match reads as 0.
        Cursor cursor = dbHelper.db.query(TABLE_NAME,new String[]{"count(*)"},where,null,null,null,null);
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }

    /** Returns number of entries which are Read only access */
    public int getPatientReadOnlyInvitationCount(){
        String where = COL_ACCESS_LEVEL + "=" + 2;
        Cursor cursor = dbHelper.db.query(TABLE_NAME,new String[]{"count(*)"},where,null,null,null,null);
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }

    /** Returns accessLevel to the Hcp wrt to the patient email id */
    public int getAccessLevel(String emailAddress){
        // ASCII case is ignored; % or _ in the address match only themselves.
        String where = "emailAddress" + " = ? COLLATE NOCASE";
        Cursor cursor = dbHelper.db.query(TABLE_NAME,new String[]{COL_ACCESS_LEVEL},where,new String[]{emailAddress},null,null,null);
        // -1 means no row was found.
        int accessLevel = -1;
        if(cursor.moveToFirst()){
            accessLevel = cursor.getInt(0);
        }
        cursor.close();
        return accessLevel;
    }

    /** Delete all entries from local DB */
    public void flush(){
        dbHelper.db.delete(TABLE_NAME,null,null);
    }

    /** Delete Invitation for  given emailId from DB*/
    public void delete(String invitedBy){
        // Uses the same matching as getAccessLevel.
        String where = "emailAddress" + " = ? COLLATE NOCASE";
        dbHelper.db.delete(TABLE_NAME,where,new String[]{invitedBy});
    }

    /** Wraps Invite Profile to Content Values for DB */
    private ContentValues wrapInviteValues(InviteProfile profile){
        ContentValues values = new ContentValues(6);
        values.put("emailAddress",profile.emailAddress);
        values.put(COL_FIRST_NAME,profile.firstName);
        values.put(COL_LAST_NAME,profile.lastName);
        values.put(COL_GENDER,profile.gender);
        values.put(COL_DOB,profile.DOB);
        values.put(COL_MAIN_DIAGNOSIS,profile.mainDiagnosis);
        values.put(COL_ACCESS_LEVEL,profile.accessLevel);
        return values;
    }

    /** Unwraps content values from DB and returns Invite Profile */
    private InviteProfile unWrapInviteValues(Cursor values){
        // Reads columns by index. This relies on a null projection returning them in CREATE TABLE
        // order: emailAddress, firstName, lastName, gender, dob, mainDiagnosis, accessLevel. The
        // constructor arguments must follow that order.
        return new InviteProfile(values.getString(0),
                values.getString(1),
                values.getString(2),
                values.getString(3),
                values.getString(4),
                values.getString(5),
                values.getInt(6));
    }
}
