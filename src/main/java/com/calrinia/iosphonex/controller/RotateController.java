package com.calrinia.iosphonex.controller;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads and writes ACCELEROMETER_ROTATION: 1 the screen follows the sensor, 0 rotation is locked.
 */
public class RotateController {
	private Context mContext;
	public RotateController(Context context){
		mContext = context;
	}

	public int isRotate(){
		return Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	/**
	 * Needs write-settings access, like the brightness writes.
	 */
	public void setRotateSetting(int rotate){
		Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, rotate);
	}
}
