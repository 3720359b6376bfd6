/*
 * Reads this app's own package info to give its version code and version name, with a fallback
 * when the lookup fails.
 */
package com.telbenex.supplier.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SystemUtils {

    /** versionCode, 读取失败时为0 */
    public static int getBuildNumber(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** versionName, 读取失败时为null */
    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * NameNotFoundException is turned into null, which the two callers map to 0 and to null.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
