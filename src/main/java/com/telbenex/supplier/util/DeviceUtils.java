/*
 * Reads device facts from Android: the ANDROID_ID setting, the current locale's language and
 * country, the screen size class, and build properties that hint at an emulator.
 */
package com.telbenex.supplier.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

public class DeviceUtils {

    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCurrentLanguage(Context context) {
        return currentLocale(context).getLanguage();
    }

    public static String getCurrentCountry(Context context) {
        return currentLocale(context).getCountry();
    }

    public static boolean isTablet(Context context) {
        // Masking screenLayout keeps only the size class; large and xlarge count as tablets, and
        // small and normal do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isEmulator() {
        // One matching substring in any listed build property is enough, so a real device whose
        // product name contains "sdk" is also reported as an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    private static Locale currentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; older versions keep a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
