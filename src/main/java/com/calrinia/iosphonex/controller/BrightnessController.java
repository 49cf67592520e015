/*
 * Reads and writes the system screen-brightness mode, brightness level and screen-off timeout
 * through Settings.System, using the context given at construction. switchBrighness steps through
 * a cycle of auto, low, medium and high and returns a level from 0 to 3; getBrighnessImageLevel
 * derives a level on the same scale from the current settings without changing them. The writes
 * need the app to hold permission to modify system settings.
 */
package com.calrinia.iosphonex.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class BrightnessController {
	/**
	 * Brightness runs 0 to 255; by integer division BRIGHT_LOW is 63 (255/4) and BRIGHT_MEDIUM is
	 * 153 (765/5).
	 */
	private static final int MAXIMUM_BACKLIGHT = 255;
	private static final int BRIGHT_LOW = (MAXIMUM_BACKLIGHT / 4);
	private static final int BRIGHT_MEDIUM = (MAXIMUM_BACKLIGHT * 3 / 5);
	private static final int BRIGHT_HIGH = MAXIMUM_BACKLIGHT;
	private Context mContext;
	public BrightnessController(Context context){
		mContext = context;
	}
	/**
	 * Advances one step per call. Auto mode goes to manual at low and returns 1; in manual mode
	 * the value rounds up to the next of low, medium or high, returning 1, 2 or 3; at 255 it
	 * switches back to auto and returns 0. Example: a level of 100 is not below 63 but is below
	 * 153, so it becomes 153 and 2 is returned.
	 */
	public int switchBrighness(){
		if(isAutoBrightness()){
			setAutoBrightness(false);
			setBrightnessLevel(BRIGHT_LOW);
			return 1;
		}else{
			int val = getBrightnessLevel();
			Log.d("TEST","Brightness: "+val);
			if(val < BRIGHT_LOW){
				setBrightnessLevel(BRIGHT_LOW);
				return 1;
			}else if(val < BRIGHT_MEDIUM){
				setBrightnessLevel(BRIGHT_MEDIUM);
				return 2;
			}else if(val < BRIGHT_HIGH){
				setBrightnessLevel(BRIGHT_HIGH);
				return 3;
			}else{
				setAutoBrightness(true);
				return 0;
			}
		}
	}
	/**
	 * Uses the same 0 to 3 scale, but anything under 153 reports 1, so a manual level below 63
	 * also counts as low.
	 */
	public int getBrighnessImageLevel(){
		if(isAutoBrightness()){
			return 0;
		}
		int val = getBrightnessLevel();
		if(val < BRIGHT_MEDIUM){
			return 1;
		}else if(val < BRIGHT_HIGH && val >= BRIGHT_MEDIUM){
			return 2;
		}else{
			return 3;
		}
	}
	public boolean isAutoBrightness(){
		try {
			return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// An unreadable mode setting counts as manual.
		return false;
	}

	public void setAutoBrightness(boolean isAuto){
		if(isAuto){
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}else{
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
	}

	public int getBrightnessLevel(){
		try {
			return Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		// A missing setting reads as 0, which switchBrighness treats as below low.
		return 0;
	}

	public void setBrightnessLevel(int val){
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, val);
	}

	public void gotoBrightnessSetting() {
		try {
			Intent intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();

		}
	}
	/**
	 * Timeouts in milliseconds; the array index is the value setScreenTimeout takes and
	 * getScreenTimeoutIndex returns.
	 */
	private int[] screen_timeouts = new int[]{15000,50000,60000,120000,300000,600000};
	public void setScreenTimeout(int index){
		// An index outside 0 to 5 keeps this fallback, entry 1 (50000 ms).
		int time = screen_timeouts[1];
		switch (index) {
		case 0:
			time = screen_timeouts[0];
			break;
		case 1:
			time = screen_timeouts[1];
			break;
		case 2:
			time = screen_timeouts[2];
			break;
		case 3:
			time = screen_timeouts[3];
			break;
		case 4:
			time = screen_timeouts[4];
			break;
		case 5:
			time = screen_timeouts[5];
			break;
		default:
			break;
		}
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, time);
	}

	public int getScreenTimeoutIndex(){	
		// A missing setting reads as 50000, which matches entry 1; any timeout not in the table
		// yields -1.
		int val = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,50000);
		for(int i=0;i<screen_timeouts.length;i++){
			if(val == screen_timeouts[i]){
				return i;
			}
		}
		return -1;
	}
}
