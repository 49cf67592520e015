/*
 * Reports and toggles the wifi radio for the panel, and opens the system wifi settings. The
 * WifiManager is fetched once, from the application context, and switchWifi asks for the opposite
 * of the state it reads.
 */
package com.calrinia.iosphonex.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class WifiController {
	private Context mContext;
	private WifiManager wifiManager;
	public WifiController(Context context){
		mContext = context;
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 1 when wifi is on, else 0.
	 */
	public int isWifiEnable(){
		return wifiManager.isWifiEnabled() ? 1 : 0;
	}

	public void switchWifi(){
		wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
	}

	public void gotoWifiSetting(){
		try {
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			// The stored context need not be an activity, and starting an activity from any other
			// context needs a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Without a wifi settings screen, the error is only logged.
			e.printStackTrace();
		}
	}
}
