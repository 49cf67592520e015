/*
 * Keeps the user's favourite actions in memory and persists them as JSON under "list_key_app".
 * onCreate initializes ACTION and caches the PackageManager that restoreDataList relies on, so
 * loading must come after onCreate. loadDataList reads the saved keys, or seeds and saves a
 * default set on first run, and then restoreDataList turns each key into a full ActionItem.
 * saveList goes the other way: it reduces items to action id, package and launch activity and
 * overwrites the stored JSON without touching the in-memory lists.
 */
package com.calrinia.iosphonex;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.calrinia.iosphonex.database.ACTION;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.datamodel.ActionItem;
import com.calrinia.iosphonex.datamodel.ActionItemSimple;
import com.calrinia.iosphonex.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class SmartApplication extends Application {
    private PackageManager mPackageManager;

    /**
     * getActionListFavor returns this same list object, so callers see it cleared and refilled
     * whenever the data is loaded or restored.
     */
    private ArrayList<ActionItem> actionListFavor = new ArrayList<>();
    private int launchTime;
    /**
     * Compact keys (action id, package, launch activity) that mirror the stored JSON. loadDataList
     * replaces this list wholesale when saved data exists.
     */
    private ArrayList<ActionItemSimple> actionListFavorKey = new ArrayList<>();

    private static final String KEY_PRE = "share_pre";
    private static final String KEY_PRE_TIP_FAVOR = "share_pre_favor";

    public ArrayList<ActionItem> getActionListFavor() {
        return actionListFavor;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ACTION.init(this);
        mPackageManager = getPackageManager();
    }

    public void loadDataList() {
        actionListFavor.clear();

        Type type = new TypeToken<ArrayList<ActionItemSimple>>() {
        }.getType();
        // A null result means no list was ever saved, which triggers the defaults. A saved empty
        // list "[]" gives an empty favourite list, not the defaults.
        String keyApp = AppPreferencesUtils.getInstance(this).getString("list_key_app", null);
        if (keyApp == null) {
            Log.d("TEST", "INIT List Action");
            initDataList();
        } else {
            actionListFavorKey = new Gson().fromJson(keyApp, type);
            Log.d("TEST", "GET List Action KEY " + actionListFavorKey.size());
        }
        restoreDataList();
    }

    /**
     * Seeds six actions always, plus lock screen only on API 28 (P) or higher, so the default has
     * 6 or 7 entries with blank package and launch fields. It saves right away, so the next launch
     * takes the saved-data path.
     */
    private void initDataList() {
        actionListFavorKey.clear();
        // flashlight, clock, calculator, camera, screenshot, record screen
        actionListFavorKey.add(new ActionItemSimple(ACTION.FLASHLIGHT_KEY, "", ""));
        actionListFavorKey.add(new ActionItemSimple(ACTION.CLOCK_KEY, "", ""));
        actionListFavorKey.add(new ActionItemSimple(ACTION.CALCULATOR_KEY, "", ""));
        actionListFavorKey.add(new ActionItemSimple(ACTION.CAMERA_KEY, "", ""));
        actionListFavorKey.add(new ActionItemSimple(ACTION.SCREENSHOT_KEY, "", ""));
        actionListFavorKey.add(new ActionItemSimple(ACTION.RECORD_SCREEN_KEY, "", ""));
        // lock screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            actionListFavorKey.add(new ActionItemSimple(ACTION.LOCK_KEY, "", ""));

        AppPreferencesUtils.getInstance(this).setString("list_key_app", new Gson().toJson(actionListFavorKey));

    }

    /**
     * Walks the keys in order, so the favourite list keeps the saved order. Keys that produce no
     * item are dropped from the in-memory list only; the stored keys stay as they are.
     */
    public void restoreDataList() {
        actionListFavor.clear();
        Iterator<ActionItemSimple> iterator = actionListFavorKey.iterator();
        Log.d("restoreDataList", String.valueOf(actionListFavorKey.size()));
        while (iterator.hasNext()) {
            ActionItemSimple actionKey = iterator.next();
            int action = actionKey.getAction();
            String packageName = actionKey.getPackageName();
            String activityLaunch = actionKey.getActivityLaunch();
            Log.d("TEST", "Restore " + action + " name: " + packageName + " " + activityLaunch);

            // Ids with no matching case leave this null, and nothing is added below. So does a 2000
            // entry whose package is blank or not installed.
            ActionItem actionItemRestore = null;
            // Built-in ids reuse the static ACTION instances instead of creating objects. This
            // setPackageName call and the setters below therefore change objects shared across the
            // app, and two keys with the same id add the same object twice.
            switch (action) {
                case ACTION.FLASHLIGHT_KEY:
                    actionItemRestore = ACTION.FLASHLIGHT;
                    actionItemRestore.setPackageName(packageName);
                    break;
                case ACTION.CLOCK_KEY:
                    actionItemRestore = ACTION.CLOCK;
                    actionItemRestore.setPackageName(packageName);
                    break;
                case ACTION.CALCULATOR_KEY:
                    actionItemRestore = ACTION.CALCULATOR;
                    actionItemRestore.setPackageName(packageName);
                    break;
                case ACTION.CAMERA_KEY:
                    actionItemRestore = ACTION.CAMERA;
                    actionItemRestore.setPackageName(packageName);
                    break;
                case ACTION.SCREENSHOT_KEY:
                    actionItemRestore = ACTION.SCREENSHOT;
                    actionItemRestore.setPackageName(packageName);
                    break;
                case ACTION.RECORD_SCREEN_KEY:
                    actionItemRestore = ACTION.RECORD_SCREEN;
                    actionItemRestore.setPackageName(packageName);
                    break;

                case ACTION.LOCK_KEY:
                    actionItemRestore = ACTION.LOCK;
                    actionItemRestore.setPackageName(packageName);
                    break;
                // Builds a new item each time, labelled with the installed app's name and using
                // the icon of the saved launch activity from Utils.getActivityIcon. An uninstalled
                // package makes getApplicationInfo throw NameNotFoundException, which is printed
                // and leaves appInfo null.
                case ACTION.LAUNCH_APP_KEY:
                    // user-chosen installed app
                    if (packageName != null && !packageName.equals("")) {

                        ApplicationInfo appInfo = null;
                        try {
                            appInfo = mPackageManager.getApplicationInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (appInfo != null) {
                            actionItemRestore = new ActionItem(ACTION.LAUNCH_APP_KEY, appInfo.loadLabel(mPackageManager).toString(),
                                    Utils.getActivityIcon(this, packageName, actionKey.getActivityLaunch()), true, packageName);

                        }

                    }
                    break;
            }
            // Each restored item gets the saved launch activity and is marked checked, overriding
            // whatever state a shared instance carried.
            if (actionItemRestore != null) {
                actionItemRestore.setActivityLaunch(activityLaunch);
                actionItemRestore.setChecked(true);
                actionListFavor.add(actionItemRestore);
            }

        }
    }

    /**
     * Returns the parsed value, or -1 when the input is not a decimal int. For example, "12" gives
     * 12 and "abc" gives -1, and "-1" also gives -1.
     */
    private int parseInt(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {

        }
        return -1;
    }

    /**
     * Looks up a drawable by name in this app's package; getIdentifier returns 0 when no such
     * drawable exists.
     */
    public int getResID(String resName) {
        return getResources().getIdentifier(resName, "drawable", getPackageName());
    }

    /**
     * Keeps only action id, package and launch activity, so restore rebuilds labels, icons and
     * checked state. The stored order follows actionItems, and the write replaces the whole saved
     * list.
     */
    public void saveList(ArrayList<ActionItem> actionItems) {
        ArrayList<ActionItemSimple> actionItemSimpleArrayList = new ArrayList<>();
        for (ActionItem action : actionItems) {
            Log.d("TEST", "Save: " + action.getAction() + " " + action.getPackageName());
            actionItemSimpleArrayList.add(new ActionItemSimple(action.getAction(), action.getPackageName(), action.getActivityLaunch()));
        }
        Log.d("TEST", "Save list size: " + actionItemSimpleArrayList.size());
        AppPreferencesUtils.getInstance(this).setString("list_key_app", new Gson().toJson(actionItemSimpleArrayList));
    }
}
