package com.calrinia.iosphonex.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.RequestPermissionActivity;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.service.ControlCenterService;

/**
 * Static helpers shared by the screens and the services: permission checks, the settings screens
 * that grant them, and the intents that start or update ControlCenterService.
 */
public class AppUtils {

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runtime permissions can only be asked from an activity, so RequestPermissionActivity asks
     * for the one named in "permission_extra".
     */
    public static void requestPermission(Context context, String permission) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permission_extra", permission);
        context.startActivity(intent);
    }

    public static boolean checkIsCanWriteSetting(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(context);
    }

    /**
     * Opens the write-settings screen for this app, as MainActivity.checkPermission1 does.
     */
    public static void openAndroidPermissionsMenu(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True when do-not-disturb may be changed. Otherwise the policy access screen is opened and
     * false returned.
     */
    public static boolean checkDisturbPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    public static boolean checkIsNotificationAccess(Context context) {
        return Utils.isServicePermission(context);
    }

    public static void openNotificationAccess(Context context) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True when the navigation bar takes part of the screen, that is when the real display is
     * larger than the area the app gets.
     */
    public static boolean hasSoftKeys(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return realMetrics.widthPixels - metrics.widthPixels > 0 || realMetrics.heightPixels - metrics.heightPixels > 0;
    }

    public static void createChanelID(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = context.getString(R.string.app_name);
        NotificationChannel mChannel = new NotificationChannel(ControlCenterService.CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription(name.toString());
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    public static void startService(Context context) {
        Intent startIntent = new Intent(context, ControlCenterService.class);
        startIntent.setAction(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION);
        context.startService(startIntent);
    }

    /**
     * Tells the running service that the favourites changed.
     */
    public static void startServiceUpdate(Context context) {
        Intent intent = new Intent(context, ControlCenterService.class);
        intent.setAction(Constants.INTENT_ACTION.UPDATE_DATA_ACTION);
        context.startService(intent);
    }
}
