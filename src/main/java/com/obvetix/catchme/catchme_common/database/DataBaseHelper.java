/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.obvetix.catchme.catchme_common.database;

public class DataBaseHelper {
}
