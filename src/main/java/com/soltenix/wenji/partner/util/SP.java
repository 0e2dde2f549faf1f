/*
 * Static shortcuts to one private preferences file named "partner", reached through the App
 * instance. That means none of them works until App.onCreate has saved the instance. Writes use
 * apply, which updates memory at once and saves to disk in the background.
 */
package com.soltenix.wenji.partner.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltenix.wenji.partner.App;

/**
 * The app's default SharedPreferences. Strings read back as "" when unset.
 */
public class SP {

    private static SharedPreferences sp() {
        return App.getInstance().getSharedPreferences("partner", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // An unset key reads as the empty string, never null, and that empty string is what
        // checkHasLogin tests for.
        return sp().getString(key, "");
    }

    public static void saveString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void saveInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void saveBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key) {
        // An unset long reads as 0.
        return sp().getLong(key, 0);
    }

    public static void saveLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    /**
     * A session id is saved only at login and cleared at logout.
     */
    public static boolean checkHasLogin() {
        return !getString("SID").isEmpty();
    }

    public static void clearDefaultSp() {
        // Removes every key in the file, the session id included, so checkHasLogin turns false
        // afterwards.
        sp().edit().clear().apply();
    }
}
