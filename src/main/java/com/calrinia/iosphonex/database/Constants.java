/*
 * Holds app-wide string keys, intent actions, default settings and code tables shared across the
 * app. The DATA_KEY strings are the names that settings are saved under, and DEFALT_VALUE supplies
 * default values for those settings. The default gesture actions point at ACTION codes.
 * languageMaps lists the selectable languages in display order.
 */
package com.calrinia.iosphonex.database;

import android.graphics.Color;

import java.util.LinkedHashMap;

public class Constants {
    public static final String VISIBLE_TUTOL = "VISIBLE_TUTOL";
    public static final String ATT_IOS_PKG = "";
    public static final String ATT_EMAIL = "";

    public static String PACKAGE_NAME = "com.calrinia.iosphonex";
    public static String SCREENSHOT_COMPLETE = "SCREENSHOT_COMPLETE";
    public static String PICTURE = "PICTURE";

    public interface NOTIFICATION_ID {
        /**
         * A foreground-service notification id must be non-zero; this one is 101.
         */
        int FOREGROUND_SERVICE = 101;
    }

    /**
     * Action strings matched against intents; any filter that writes one of them as a literal
     * string must be kept in step with the constant.
     */
    public interface INTENT_ACTION {
        String STARTFOREGROUND_ACTION = "com.cc.foregroundservice.action.sta.rtforeground";
        String STOPFOREGROUND_ACTION = "com.cc.foregroundservice.action.stopforeground";
        String UPDATE_DATA_ACTION = "com.cc.foregroundservice.action.updatedata";
        String UPDATE_WALLPAPER = "com.cc.foregroundservice.action.updatewallapper";
        String SHOW_CONTROL_CENTER_ACTION = "com.calrinia.action.show";
    }

    public interface INTENT_EXTRA {
        String ALL_APP_INDEX_CLICK = "index_click";
        String ALL_APP_TITLE = "all_app_title";
    }

    public final static String ACTION_STOP_SERVICE = "stop_service";

    /**
     * Default values for the floating-view settings; height, width, opacity and vibration strength
     * all start at 50.
     */
    public interface DEFALT_VALUE {
        String DEFAULT_APP = "";

        int DEFAULT_HEIGHT = 50;
        int DEFAULT_WIDTH = 50;
        int DEFAULT_OPACITY = 50;
        /**
         * Color.parseColor reads the #AARRGGBB form, and the leading ff makes the color fully
         * opaque; the parse runs once, when the interface is initialised.
         */
        int DEFAULT_COLOR = Color.parseColor("#ffd64526");
        int DEFAULT_MARGIN = 5;
        int DEFAULT_VIBRATION_STRENGTH = 50;

        boolean DEFAULT_HIDE_IN_FULL_SCREEN = false;
        boolean DEFAULT_VIBRATION = true;
        boolean DEFAULT_SHADOW = true;

        /**
         * By default a swipe opens the control center (ACTION code 1026), while click, long press
         * and double tap do nothing (code 1029).
         */
        int DEFAULT_ACTION_SWIPE = ACTION.SHOW_PANEL_KEY;
        int DEFAULT_ACTION_CLICK = ACTION.DO_NOTHING_KEY;
        int DEFAULT_ACTION_LONG = ACTION.DO_NOTHING_KEY;
        int DEFAULT_ACTION_DOUBLE = ACTION.DO_NOTHING_KEY;

        int DEFAULT_LANGUAGE_INDEX = -1;
    }

    /**
     * Saved preference keys. The string is what persists, not the constant name, and several
     * differ: ACTION_SWIPE is saved as action_up and APP_PKG_DOUBLE as app_left. Changing a string
     * leaves values already saved under the old key unread.
     */
    public interface DATA_KEY {

        String HIDE_IN_FULL_SCREEN = "hide_in_full_screen";
        String FB_ADS_KEY = "fb_ads";
        /**
         * isVIP reads this key, and isSwipeUnlock uses it to override the swipe flag.
         */
        String VIP_KEY = "is_premium";
        String KEY_FIRST_SPLASH = "pref_key_first_splash";

        String IS_ENABLE_KEY = "is_enable";
        String POSITION_KEY = "bar_position";
        String LIST_KEY_APP = "list_key_app";
        String LAUNCH_TIME_KEY = "lauch_time";

        String MUSIC_APP_PKG = "music_app_package";
        String MUSIC_APP_NAME = "music_app_name";
        String MUSIC_APP_ACT = "music_app_activity";

        String APP_PKG_SWIPE = "app_up";
        String APP_PKG_LONG = "app_long";
        String APP_PKG_DOUBLE = "app_left";
        String APP_PKG_CLICK = "app_down";

        String APP_ACT_SWIPE = "app_activity_up";
        String APP_ACT_LONG = "app_activity_long";
        String APP_ACT_DOUBLE = "app_activity_left";
        String APP_ACT_CLICK = "app_activity_down";

        String LANGUAGE_KEY = "language_key";

        String WALLPAPER = "wallpaper_type";
        String BACKGROUND = "back_ground";
        String BACKGROUND_BLUR = "back_ground_blur";
        String IS_BLUR = "is_blur";

        /**
         * Read by isScreenLock with a default of true.
         */
        String IS_LOCK_SCREEN_KEY = "is_lock_screen";

        String SHOW_ICON_EXTRA = "is_show_icon";
        String HEIGHT = "floatingview_height";
        String WIDTH = "floatingview_width";
        String MARGIN = "floatingview_margin";
        String VIBRATION_STRENGTH = "vibration_strength";

        String VIBRATION = "vibration";
        String OPACITY = "floatingview_opacity";
        String COLOR = "color";
        String SHADOW = "shadow";
        String SW_DEVICE = "sw_device";
        String SW_ONTOP = "sw_ontop";

        String ACTION_SWIPE = "action_up";
        String ACTION_CLICK = "action_down";
        String ACTION_LONG_PRESS = "action_long_click";
        String ACTION_DOUBLE = "action_left";

        /**
         * Read by isSwipeUnlock only when the VIP key is false.
         */
        String IS_UNLOCK_ACTION_SWIPE = "is_swipe_up";
        String IS_UNLOCK_ACTION_LONG_PRESS = "is_long_press";
        String IS_UNLOCK_ACTION_DOUBLE_CLICK = "is_double_click";
        String IS_UNLOCK_ACTION_CLICK = "is_one_click";

        String IS_NOTIFICATION_KEY = "is_notification";
    }

    /**
     * Stored as int codes, so the numbers must stay fixed for saved settings to keep their
     * meaning.
     */
    public interface BAR_POSITION {
        int BOTTOM = 0;
        int LEFT = 1;
        int RIGHT = 2;
    }

    public interface WALLPAPER {
        int DEFAULT = 0;
        int CURRENT = 1;
        int CUSTOM = 2;
        int TRANSPARENT = 3;
        int BLUR_BEHIND = 4;
    }

    public static String ADMOB_FULL = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static String ADMOB_FULL_START = "ca-app-pub-3940256099942544/1033173712";
    public static String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public static String ADMOB_BANNER = "YOUR_ADMOB_BANNER_ID";
    public static String ADMOB_NATIVE = "YOUR_ADMOB_NATIVE_ID";

    /**
     * LinkedHashMap keeps insertion order, so a picker built from this map lists Auto first and
     * then the languages as written. The double-brace initializer fills the map when Constants
     * loads. Keys containing -r follow the Android region-qualifier form, for example zh-rTW.
     */
    public static LinkedHashMap<String, String> languageMaps = new LinkedHashMap<String, String>() {
        {
            put("", "Auto");
            put("ar", "العربية");
            put("bg", "Български");
            put("cs", "Čeština");
            put("da", "Dansk");
            put("de", "Deutsch");
            put("el", "Ελληνικά");
            put("en", "English");
            put("es", "Español (España)");
            put("fr", "Français");
            put("hi", "हिन्दी");
            put("hr", "Hrvatski");
            put("hu", "Magyar");
            put("id", "Bahasa Indonesia");
            put("it", "Italiano");
            put("iw", "עברית");
            put("ja", "日本語");
            put("ko", "한국어");
            put("ms", "Bahasa Melayu");
            put("nl", "Nederlands");
            put("pl", "Polski");
            put("pt", "Português");
            put("pt-rBr", "Português (Brasil)");
            put("ro", "Română");
            put("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439");
            put("sk", "Slovenský");
            put("sl", "Slovenski");
            put("sr", "Српски");
            put("th", "ไทย");
            put("tr", "Türkçe");
            put("uk", "Українська");
            put("vi", "Tiếng Việt");
            put("zh", "中文 (简体)");
            put("zh-rTW", "中文 (繁體)");


        }
    };

}
