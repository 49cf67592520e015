/*
 * Starts ControlCenterService with the start-foreground action when a broadcast arrives, but only
 * if "is_enable" is set (true when the key is missing), overlay permission is granted and
 * AppUtils.checkIsCanWriteSetting passes. When Utils.isAndroid26() holds, the start goes through
 * ContextCompat.startForegroundService; otherwise it uses plain startService.
 */
package com.calrinia.iosphonex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.calrinia.iosphonex.activity.MainActivity;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.util.AppUtils;
import com.calrinia.iosphonex.util.Utils;

public class AutoStart extends BroadcastReceiver {
	public AutoStart() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppPreferencesUtils.getInstance(context).getBoolean("is_enable", true) && MainActivity.isSystemAlertPermissionGranted(context)) {
			if (AppUtils.checkIsCanWriteSetting(context)) {
				Intent serviceIntent = new Intent(context, ControlCenterService.class);
				serviceIntent.setAction(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION);
				if (Utils.isAndroid26()) {
					ContextCompat.startForegroundService(context, serviceIntent);
				} else {
					context.startService(serviceIntent);
				}
			}
		}
	}
}
