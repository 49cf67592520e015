package com.calrinia.iosphonex.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Location can only be switched by the user, so the panel reads it (1 on, 0 off) and opens its
 * settings screen.
 */
public class LocationController {
	private Context mContext;
	public LocationController(Context context){
		mContext = context;
	}

	public int isLocation(){
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
	}

	public void gotoLocationSetting(){
		try {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
