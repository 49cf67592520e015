package com.calrinia.iosphonex.controller;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Starts other apps from the service context, so every intent needs FLAG_ACTIVITY_NEW_TASK.
 */
public class LaunchAppController {
	private Context mContext;
	public LaunchAppController(Context context){
		mContext = context;
	}

	/**
	 * Opens the package's launcher activity; a package without one is not opened.
	 */
	public void launchApp(String packageName){
		launchApp_QrCode(packageName);
	}

	/**
	 * Opens the given activity of the package, or its launcher activity when none is given.
	 */
	public void launchApp(String packageName, String activity){
		if(activity == null || activity.equals("")){
			launchApp(packageName);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, activity));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * False when the package is not installed or has no launcher activity.
	 */
	public boolean launchApp_QrCode(String packageName){
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
		if(intent == null){
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		return true;
	}
}
