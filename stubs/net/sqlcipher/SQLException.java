// Stand-in for SQLCipher's net.sqlcipher.SQLException: Android's SQLException.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
}
