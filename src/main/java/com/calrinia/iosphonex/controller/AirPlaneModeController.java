package com.calrinia.iosphonex.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Apps may not switch airplane mode, so the panel only reads it and opens its settings screen.
 */
public class AirPlaneModeController {
	private Context mContext;
	public AirPlaneModeController(Context context){
		mContext = context;
	}

	public boolean isAirplane(){
		return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public void gotoAirplaneSetting(){
		try {
			Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
