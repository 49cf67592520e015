/*
 * Wraps one private SharedPreferences file as a lazily built, process-wide singleton, with typed
 * setters that write at once and getters that fall back to a default the caller supplies.
 */
package com.calrinia.iosphonex.database;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {
    private static SharedPreferenceUtils instance;

    private static String PREF_KEY = "SharedPreferenceUtils";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private SharedPreferenceUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        // One editor is created here and reused by every setter.
        editor = sharedPreferences.edit();
    }

    public static SharedPreferenceUtils getInstance(Context context) {
        // The Context of the first caller builds the instance, and Contexts passed by later
        // callers are ignored.
        if (instance == null)
            instance = new SharedPreferenceUtils(context);
        return instance;
    }

    public void setInt(String key, int value) {
        editor.putInt(key, value);
        // commit writes synchronously, so the value is stored and visible to the getters by the
        // time the setter returns.
        editor.commit();
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }
}
