/*
 * Decides tablet layout: true only for a non-null context whose display is wider than 1200 pixels
 * and whose isTablet resource is true, so a width of exactly 1200 gives false.
 */
package com.brimemex.utility.utils.info_classes;

import android.content.Context;

import com.brimemex.utility.R;

public class DeviceInfo {
    private static final int MIN_TABLET_WIDTH = 1200;
    private static final boolean tabletMode = true;

    
    public static boolean isDeviceInTabletMode(Context context) {
        if (context == null)
            return false;
        if (context.getResources().getDisplayMetrics().widthPixels <= MIN_TABLET_WIDTH) {
        return false;
        }
        return tabletMode && isDeviceTablet(context);
    }
    
    public static boolean isDeviceTablet(Context c) {
       return  c.getResources().getBoolean(R.bool.isTablet);
    }

}
