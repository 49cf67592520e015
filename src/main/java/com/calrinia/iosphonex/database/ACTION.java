/*
 * Defines integer action codes for floating-button gestures and control-center tiles, plus display
 * items built from some of them. init stores a Context and builds ActionItem objects, each holding
 * a code, an English label and a drawable. getActionList returns those items in a new list, and
 * getActionMap returns a new code-to-label map for the gesture choices. init must run first,
 * because until then the ActionItem fields are null and getDrawableByID has no Context.
 * key_action_arr holds the same eleven codes as getActionMap in a fixed order, because a HashMap
 * gives no order of its own.
 */
package com.calrinia.iosphonex.database;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.datamodel.ActionItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ACTION {

    public static final int HIDE_BUTTON_KEY = 1027;
    public static final int CAMERA_KEY = 1028;
    public static final int DO_NOTHING_KEY = 1029;

    /**
     * Set only by init and read by getDrawableByID; it stays null until init runs.
     */
    private static Context mContext;

    /**
     * The codes run from 1000 to 1032, with 1099 and 2000 set apart, and every value is distinct.
     * getActionMap relies on this, since a repeated code would overwrite an earlier label.
     */
    public final static int CLOCK_KEY =  1000;
    public final static int CALCULATOR_KEY =  1001;
    public final static int LOCK_KEY = 1002;

    public static final int MOBILE_DATA_KEY = 1025;
    public static final int WIFI_KEY = 1005;
    public static final int BLUETOOTH_KEY = 1007;
    public static final int AIRPLANE_KEY = 1006;
    public static final int ROTE_KEY = 1008;
    public static final int CLEAN_RAM_KEY = 1009;
    public static final int FLASHLIGHT_KEY = 1010;
    public static final int BACK_SETTING_KEY = 1011;
    public static final int SOUND_MODE_KEY = 1012;
    public static final int ADD_APP_KEY = 1013;
    public static final int BACK_FAVOR_KEY = 1014;
    public static final int VOLUME_UP_KEY = 1015;
    public static final int VOLUME_DOWN_KEY = 1016;
    public static final int BRIGHT_KEY= 1017;
    public static final int NOTIFICATION_KEY = 1018;
    public static final int RECENT_KEY = 1019;
    public static final int APP_DRAWER_KEY = 1020;
    public static final int SCREENSHOT_KEY = 1021;
    public static final int FAVOR_KEY = 1003;
    public static final int LOCATION_KEY = 1004;
    public static final int BACK_ACTION_KEY = 1022;
    public static final int POWER_KEY = 1023;
    public static final int SOUND_KEY = 1024;
    public static final int SHOW_PANEL_KEY = 1026;
    public static final int HOME_KEY = 1030;
    public static final int QUICK_SETTING_KEY = 1031;
    public static final int RECORD_SCREEN_KEY = 1032;
    public final static int QRCODE_KEY =  1099;
    public final static int LAUNCH_APP_KEY =  2000;

    /**
     * Orders the gesture choices and matches getActionMap's keys one for one, so adding a choice
     * means updating both.
     */
    public static int[] key_action_arr = {DO_NOTHING_KEY, SHOW_PANEL_KEY, HOME_KEY, RECENT_KEY, BACK_ACTION_KEY, NOTIFICATION_KEY, QUICK_SETTING_KEY, POWER_KEY, SCREENSHOT_KEY, RECORD_SCREEN_KEY, LOCK_KEY};
    public static ActionItem FLASHLIGHT;
    public static ActionItem CLOCK;
    public static ActionItem CALCULATOR;
    public static ActionItem CAMERA;
    public static ActionItem SCREENSHOT;
    public static ActionItem RECORD_SCREEN;
    public static ActionItem LOCK;
    public static ActionItem QRCODE;
    public static ActionItem NONE;

    public static void init(Context context) {

        mContext = context;

        // Each drawable is resolved here, once, from the Context given to init, and is then shared
        // by every caller of getActionList.
        FLASHLIGHT = new ActionItem(FLASHLIGHT_KEY,"Flashlight",getDrawableByID(R.drawable.level_list_flashlight));
        CLOCK = new ActionItem(CLOCK_KEY,"Clock",getDrawableByID(R.drawable.ic_clock));
        CALCULATOR = new ActionItem(CALCULATOR_KEY,"Calculator",getDrawableByID(R.drawable.ic_calculator));
        CAMERA = new ActionItem(CAMERA_KEY,"Camera",getDrawableByID(R.drawable.ic_camera));
        SCREENSHOT = new ActionItem(SCREENSHOT_KEY,"Screenshot",getDrawableByID(R.drawable.ic_screenshot));
        RECORD_SCREEN = new ActionItem(RECORD_SCREEN_KEY,"Screen Recording",getDrawableByID(R.drawable.ic_action_screen_recording));
        LOCK = new ActionItem(LOCK_KEY,"Lock Screen",getDrawableByID(R.drawable.control_center_ic_lock));

    }

    /**
     * Builds a new list on each call, so a caller may add or remove entries without affecting
     * other callers; the items themselves are the shared static objects.
     */
    public static ArrayList<ActionItem> getActionList(){
        ArrayList<ActionItem> arr = new ArrayList<>();
        arr.add(FLASHLIGHT);
        arr.add(CLOCK);
        arr.add(CALCULATOR);
        arr.add(CAMERA);
        arr.add(SCREENSHOT);
        arr.add(RECORD_SCREEN);

        // Lock Screen is offered only on API 28 (P) and up. On API 27 the list has six items; on
        // 28 or later it has seven, with LOCK last.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            arr.add(LOCK);

        return arr;
    }

    /**
     * Resolves through ContextCompat with the Context saved by init.
     */
    public static Drawable getDrawableByID(int id){
        return ContextCompat.getDrawable(mContext,id);
    }

    /**
     * Builds a new HashMap with eleven entries on each call. Iterate key_action_arr and look
     * labels up here to get a stable order. A code that is not listed, such as CAMERA_KEY, gives
     * null from get.
     */
    public static HashMap<Integer,String> getActionMap(){
        HashMap<Integer,String> actionMap = new HashMap<>();
        actionMap.put(DO_NOTHING_KEY,"None");
        actionMap.put(SHOW_PANEL_KEY,"Show Control Center");
        actionMap.put(HOME_KEY,"Home");
        actionMap.put(RECENT_KEY,"Recent");
        actionMap.put(BACK_ACTION_KEY,"Back");
        actionMap.put(NOTIFICATION_KEY,"Pull down notification");
        actionMap.put(QUICK_SETTING_KEY,"Quick setting");
        actionMap.put(POWER_KEY,"Power menu");
        actionMap.put(SCREENSHOT_KEY,"Screenshot");
        actionMap.put(RECORD_SCREEN_KEY,"Screen Recording");
        actionMap.put(LOCK_KEY,"Lock Screen");
        return actionMap;
    }

}
