/*
 * Keeps login-related values as property/value rows in commonValuesTable: the email address, the
 * logged-in flag, and the security question id and text. Writes go through the inherited insert.
 * Reads match the _property column and return the value from the row's second column.
 */
package com.obvetix.catchme.catchme_common.user_account;

import android.content.Context;
import android.database.Cursor;

import com.obvetix.catchme.catchme_common.database.DynamicPropertySqliteCipherDatabaseHelper;
import com.obvetix.catchme.catchme_common.user_account.registration.Phase2RegistrationPresenter;

/**
 * implementation of all db operations on user login related model
 */
public class UserAccountDataBaseHandler extends DynamicPropertySqliteCipherDatabaseHelper {

    /**
     * Property names used as keys in commonValuesTable.
     */
    private static final String COL_QUESTION_ID = "questionId";
    private static final String COL_QUESTION = "question";
    private static final String COL_LOGGED_IN = "loggedIn";
    private static final String COL_EMAIL_ADDRESS = "emailAddress";


    public UserAccountDataBaseHandler(Context context) {
        super(context);
    }

    public void setEmailAddress(String emailAddress) {
        insert(COL_EMAIL_ADDRESS, emailAddress);
    }

    public void setSecurityQuestion(String questId, String question) {
        insert(COL_QUESTION_ID, questId);
        insert(COL_QUESTION, question);
    }

    public Phase2RegistrationPresenter.SecurityQuestion getSecurityQuestion() {
        // Built from two separate lookups, so either part is null when its row is missing.
        return new Phase2RegistrationPresenter.SecurityQuestion(query(COL_QUESTION_ID), query(COL_QUESTION));
    }

    public void setLoggedIn(boolean loggedIn) {
        insert(COL_LOGGED_IN, loggedIn);
    }

    public String getEmailAddress() {
        String emailAddress = null;
        // Same lookup as query(COL_EMAIL_ADDRESS), written with an inline pattern.
        Cursor cursor = dbHelper.db.query("commonValuesTable", null, "_property like 'emailAddress'", null, null, null, null);
        if (cursor.moveToFirst()) {
            emailAddress = cursor.getString(1);
        }
        cursor.close();
        return emailAddress;
    }

    public String query(String column) {
        String str = null;
        // LIKE with no % or _ in these names matches the whole name, ignoring ASCII case in
        // SQLite; only the first matching row is read.
        Cursor cursor = dbHelper.db.query("commonValuesTable", null, "_property like ?", new String[]{String.valueOf(column)}, null, null, null);
        if (cursor.moveToFirst()) {
            // Column 1 is taken as the value, and the method returns null when no row matches.
            str = cursor.getString(1);
        }
        cursor.close();
        return str;
    }

    public boolean isLoggedIn() {
        boolean loggedIn = false;
        Cursor cursor = dbHelper.db.query("commonValuesTable", null, "_property like 'loggedIn'", null, null, null, null);
        if (cursor.moveToFirst()) {
            // The stored int becomes a boolean through the inherited getBooleanValue; with no row
            // the result is false.
            loggedIn = getBooleanValue(cursor.getInt(1));
        }
        cursor.close();
        return loggedIn;
    }

    public boolean logOut() {
        // Deletes every row in the table, not only the logged-in flag, so the email and security
        // question are cleared too; returns true when at least one row was removed.
        return dbHelper.db.delete("commonValuesTable", null, null) > 0;
    }
}
