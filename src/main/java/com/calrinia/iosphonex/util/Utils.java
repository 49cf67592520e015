/*
 * Static helpers for the UI: loading bundled Roboto fonts with a fallback, converting between dp
 * and pixels, resolving and launching activities, checking the SDK level and preferences, handling
 * recordings whose path is either a file path or a content URI, and building pop-in and pop-out
 * view animations. The class holds no state, and each method works only from its arguments, the
 * Context and the platform. getFileSize and deleteFile both branch on isUriString, and isDarkMode
 * reads through getPrefs.
 */
package com.calrinia.iosphonex.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import androidx.core.content.res.ResourcesCompat;
import androidx.documentfile.provider.DocumentFile;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.database.DBHelper;
import com.calrinia.iosphonex.datamodel.RecordingItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Utils {


    /**
     * Each typeface getter loads one font from the app's assets and falls back to Typeface.DEFAULT
     * if loading throws, for example when the file is absent, so callers never get null.
     */
    public static Typeface getTypefaceRobotoThin(Context context){
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Thin.ttf");
            if(typeface != null){
                return typeface;
            }
            return Typeface.DEFAULT;
        }catch (Exception e){
            return Typeface.DEFAULT;
        }
    }

    public static Typeface getTypefaceRobotoMedium(Context context){
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Medium.ttf");
            if(typeface != null){
                return typeface;
            }
            return Typeface.DEFAULT;
        }catch (Exception e){
            return Typeface.DEFAULT;
        }
    }

    public static Typeface getTypefaceRobotoLight(Context context){
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");
            if(typeface != null){
                return typeface;
            }
            return Typeface.DEFAULT;
        }catch (Exception e){
            return Typeface.DEFAULT;
        }
    }

    public static Typeface getTypefaceRobotoCond(Context context){
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/RobotoCondensed-Light.ttf");
            if(typeface != null){
                return typeface;
            }
            return Typeface.DEFAULT;
        }catch (Exception e){
            return Typeface.DEFAULT;
        }
    }
    public static Typeface getTypefaceRobotoRegular(Context context){
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto_Regular.ttf");
            if(typeface != null){
                return typeface;
            }
            return Typeface.DEFAULT;
        }catch (Exception e){
            return Typeface.DEFAULT;
        }
    }
    public static Typeface getTypefaceRobotoBold(Context context){
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Black.ttf");
            if(typeface != null){
                return typeface;
            }
            return Typeface.DEFAULT;
        }catch (Exception e){
            return Typeface.DEFAULT;
        }
    }

    public static int dp2px(Context context, int dp) {
        // Multiplies by the display density and truncates: at density 2.75, 10 dp gives 27.5,
        // returned as 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dp(Context context, int px) {
        // Inverse of dp2px, also truncating: 27 px at density 2.75 gives 9.8, returned as 9, so a
        // round trip can lose a unit.
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Linear scan that returns the first matching index. When t is absent, or the array is empty,
     * the result is 0, the same value as a match at position 0.
     */
    public static int findIndex(int arr[], int t)
    {

        int len = arr.length;
        for (int i=0; i<len; i++)
        {
            if (t == arr[i])
                return i;
        }

        // if element is not present in the array
        return 0;
    }

    /**
     * Tries three sources in order: the icon of the exact activity named by the two arguments,
     * then the application's icon if that activity does not resolve, then this app's ic_launcher
     * drawable if the package is not installed.
     */
    public static Drawable getActivityIcon(Context context, String packageName, String componentName) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, componentName));
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            return resolveInfo.loadIcon(pm);
        } else {
            try {

                return pm.getApplicationIcon(packageName);

            } catch (PackageManager.NameNotFoundException e) {

                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_launcher, null);


            }

        }
    }

    /**
     * Returns null when no activity matches the explicit component, so callers must check it
     * before use.
     */
    public static ResolveInfo getActivityResolveInfo(Context context, String packageName, String componentName) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, componentName));
        return pm.resolveActivity(intent, 0);
    }

    public static void openDefaultCamera(Context context) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openDefaultAlarmClock(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Picks calculator apps by package name alone. Every installed package whose lowercased name
     * contains "calcul" is collected, but only the first, in PackageManager's order, is launched.
     * If nothing matches, or the match has no launch intent, nothing happens.
     */
    public static void launchCalculator(Context context) {
        List<HashMap<String, Object>> calculatorPackages = new ArrayList<HashMap<String, Object>>();
        PackageManager pm = context.getPackageManager();

        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);

        for (PackageInfo pkg : installedPackages) {
            if (pkg.packageName.toString().toLowerCase().contains("calcul")) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("appName", pkg.applicationInfo.loadLabel(pm));
                map.put("packageName", pkg.packageName);


                calculatorPackages.add(map);
            }
        }
        // if one or more calculator package(s) found, launch the first one
        if (calculatorPackages.size() >= 1) {
            final Intent calcIntent = pm.getLaunchIntentForPackage((String) calculatorPackages.get(0).get("packageName"));
            if (calcIntent != null) {
                context.startActivity(calcIntent);
            }

        }
    }



    public static boolean isAppContacts(String packageName) {
        // This is a substring test, so longer package names that contain com.android.contacts also
        // count as true.
        return packageName.contains("com.android.contacts");
    }

    public static boolean isTablet(Context context) {
        // Reads a boolean resource, so the answer comes from whichever qualified resource set
        // matches the current configuration.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static int convertDpToPixel(Context mContext, float dp){
        // Scales by densityDpi relative to the 160 dpi baseline and truncates: at 480 dpi, 8 dp
        // becomes 8 * 3.0 = 24 px.
        return (int) (dp * (mContext.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public static int convertPixelsToDp(Context mContext, float px){
        return (int) (px / (mContext.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public static boolean isAndroid21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroid23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroid24() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAndroid25() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    public static boolean isAndroid26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static SharedPreferences getPrefs(Context mContext){
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static boolean isDarkMode(Context mContext){
        // Reads key_dark_mode from the default shared preferences, and stays false until something
        // stores true.
        return getPrefs(mContext).getBoolean("key_dark_mode", false);
    }

    public static int getResourseId(Context mContext, String pVariableName, String resName, String pPackageName) throws RuntimeException
    {
        try {

            // getIdentifier returns 0 when no resource matches, and the catch maps any thrown
            // exception to 0 as well, so callers only need to test for 0.
            return mContext.getResources().getIdentifier(pVariableName, resName, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isUriString(String filePath){
        // Null counts as not a URI, and the match may be anywhere in the string, not only at the
        // start.
        return filePath != null && filePath.contains("content://");
    }

    public static long getFileSize(Context mContext, String filePath){
        // Plain paths use File.length, which yields 0 for a missing file; content URIs use
        // DocumentFile, and 0 is returned if it cannot wrap the URI.
        if(!Utils.isUriString(filePath)){
            File file = new File(filePath);
            return file.length();
        }else {
            DocumentFile docFile = DocumentFile.fromSingleUri(mContext, Uri.parse(filePath));
            if (docFile != null) {
                return docFile.length();
            }
        }
        return 0;
    }

    public static void deleteFile(Context mContext, RecordingItem item, DBHelper dbHelper){
        // The file is removed through the API that matches its path kind, and a missing file or
        // null path is skipped rather than treated as an error.
        if(Utils.isUriString(item.getFilePath())) {
            DocumentFile docFile = DocumentFile.fromSingleUri(mContext, Uri.parse(item.getFilePath()));
            if (docFile != null && docFile.exists()) {
                docFile.delete();
            }
        }else {
            if (item.getFilePath() != null) {
                File file = new File(item.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // The database row is removed whether or not a file was found or deleted.
        dbHelper.removeItemWithId(item.getId());
    }

    /**
     * Builds a pop-in: a 90 ms fade from invisible runs alongside three scale steps about the
     * view's centre, 0.8 to 1.05 over 0 to 135 ms, 1.05 to 0.95 over 135 to 240 ms, and 0.95 to 1
     * over 240 to 300 ms.
     */
    public static AnimationSet getInAnimation(Context context){
        AnimationSet animation = new AnimationSet(context, null);
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(90);
        ScaleAnimation scaleWobbleUp = new ScaleAnimation(0.8f, 1.05f, 0.8f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleWobbleUp.setDuration(135);

        ScaleAnimation scaleWobbleDown = new ScaleAnimation(1.05f, .95f, 1.05f, .95f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleWobbleDown.setDuration(105);
        // Start offsets chain the steps so each begins where the previous one ends, so changing a
        // duration means updating the offsets after it.
        scaleWobbleDown.setStartOffset(135);

        ScaleAnimation scaleSettleDown = new ScaleAnimation(.95f, 1f, .95f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleSettleDown.setDuration(60);
        scaleSettleDown.setStartOffset(135 + 105);

        animation.addAnimation(fade);
        animation.addAnimation(scaleWobbleUp);
        animation.addAnimation(scaleWobbleDown);
        animation.addAnimation(scaleSettleDown);
        return animation;
    }

    /**
     * Fades out and shrinks to 60% about the centre at the same time, both over 150 ms.
     */
    public static AnimationSet getOutAnimation(Context context){
        AnimationSet animation = new AnimationSet(context, null);
        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(150);
        Animation scaleToZero = new ScaleAnimation(1f, .6f, 1f, .6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleToZero.setDuration(150);
        animation.addAnimation(fade);
        animation.addAnimation(scaleToZero);
        return animation;
    }

    public static boolean isServicePermission(Context context) {
        try {
            // Checks that this package name appears in the secure setting that lists enabled
            // notification listeners.
            String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            return (enabledNotificationListeners != null) && (enabledNotificationListeners.contains(context.getPackageName()));
        } catch (Exception e) {
            // Any failure to read the setting is treated as permission granted.
            return true;
        }
    }
}
