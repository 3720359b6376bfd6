/*
 * Static wrapper around one private preferences file named "supplier"; writes use apply, so they
 * return before the data reaches disk.
 */
package com.telbenex.supplier.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences，MainApplication启动时初始化
 */
public class PreferencesUtils {

    private static final String PREFERENCES_NAME = "supplier";

    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        // Keeps the application context so no activity is held; calling any other method before
        // init throws NullPointerException.
        sPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setAttr(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static String getAttrString(String key, String defaultValue) {
        return sPreferences.getString(key, defaultValue);
    }

    public static void removeAttr(String key) {
        sPreferences.edit().remove(key).apply();
    }
}
