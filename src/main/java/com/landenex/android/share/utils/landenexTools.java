/*
 * Reads string values from the application's own manifest meta-data.
 */
package com.landenex.android.share.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class landenexTools {

    /**
     * The string value of the application's manifest meta-data of that name, or null.
     */
    public static String getApplicationMetaValue(Context context, String name) {
        try {
            // GET_META_DATA is needed or metaData comes back null; a key whose value is not a
            // string also gives null from getString.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is logged and answered with null, the same as a missing key.
            landenexLog.e(e);
            return null;
        }
    }
}
