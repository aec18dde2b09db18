/*
 * Stores and reads values in the private preferences file sp_data, reached through the Application
 * object on each call. put picks the typed setter from the value's runtime type and falls back to
 * a string. get picks the typed getter from the default's type, so reading a key needs a default
 * of the type it was stored with.
 */
package com.wt.smallprint.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.wt.smallprint.Apps;

/**
 * The app's own preferences, reached through the Application, so callers pass no Context. A value
 * is read back in the type of the default given.
 */
public class SPUtils {

    private static final String NAME = "sp_data";

    private static SharedPreferences prefs() {
        return Apps.Companion.getApps().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, a Double included, is stored as its String.valueOf text, and a null
            // value becomes the string "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes in the background, so put does not wait for the disk.
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = prefs();
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A String or any other default reads a string, and getString throws ClassCastException
        // for a key stored as another type.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
