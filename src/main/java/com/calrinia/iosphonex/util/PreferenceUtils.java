package com.calrinia.iosphonex.util;

import android.content.Context;

import com.calrinia.iosphonex.Prefs;

/**
 * Static shortcut to the Prefs "preferences" file.
 */
public class PreferenceUtils {

    public static void save(String key, String value, Context context) {
        Prefs.with(context).write(key, value);
    }
}
