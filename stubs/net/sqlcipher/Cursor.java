// Stand-in for SQLCipher's net.sqlcipher.Cursor (its native libraries can't load on the JVM): Android's Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
