/*
 * Wraps the Tray AppPreferences store for boolean, int and string settings keyed by
 * Constants.DATA_KEY. The instance getters and setters go through one lazily built singleton.
 * isScreenLock, setScreenLock and the first-splash pair instead build a new AppPreferences from
 * their Context on every call. VIP status overrides the swipe-unlock flag.
 */
package com.calrinia.iosphonex.database;

import android.content.Context;

import net.grandcentrix.tray.AppPreferences;

public class AppPreferencesUtils {
    private static AppPreferencesUtils instance;
    private AppPreferences appPreferences;

    private AppPreferencesUtils(Context context) {
        appPreferences = new AppPreferences(context);
    }

    /**
     * Builds the singleton on the first call with that Context; Contexts passed to later calls are
     * ignored.
     */
    public static AppPreferencesUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferencesUtils(context);
        }
        return instance;
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean isScreenLock(Context context) {
        return new AppPreferences(context).getBoolean(Constants.DATA_KEY.IS_LOCK_SCREEN_KEY, true);
    }

    public static void setScreenLock(Context context, boolean enabled) {
        new AppPreferences(context).put(Constants.DATA_KEY.IS_LOCK_SCREEN_KEY, enabled);
    }

    public static boolean isVIP(Context context) {
        return AppPreferencesUtils.getInstance(context).getBoolean(Constants.DATA_KEY.VIP_KEY, false);
    }

    /**
     * A VIP user always gets true; otherwise the stored swipe flag is read, defaulting to false.
     * For example, VIP false with the flag unset gives false, and VIP true gives true whatever the
     * flag holds.
     */
    public static boolean isSwipeUnlock(Context context) {
        return AppPreferencesUtils.getInstance(context).getBoolean(Constants.DATA_KEY.VIP_KEY, false) ? true : AppPreferencesUtils.getInstance(context).getBoolean(Constants.DATA_KEY.IS_UNLOCK_ACTION_SWIPE, false);
    }

    public static void setVIP(Context context, boolean b) {
        AppPreferencesUtils.getInstance(context).setBoolean(Constants.DATA_KEY.VIP_KEY, b);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return appPreferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        appPreferences.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return appPreferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        appPreferences.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        return appPreferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        appPreferences.put(key, value);
    }

    public static void setFirstSplash(Context context, boolean firstSplash) {
        new AppPreferences(context).put(Constants.DATA_KEY.KEY_FIRST_SPLASH, firstSplash);
    }

    /**
     * Defaults to true, so a fresh install reports a first splash until setFirstSplash(context,
     * false) runs.
     */
    public static boolean isFirstSplash(Context context) {
        return new AppPreferences(context).getBoolean(Constants.DATA_KEY.KEY_FIRST_SPLASH, true);
    }

}
