/*
 * Holds a single int request code for a storage-read permission request.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

public class CameraPermission {
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
}
