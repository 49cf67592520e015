/*
 * Process-wide singleton that builds one instance of each system-toggle controller on first use,
 * all sharing the first context passed in, and hands them out through getters so every caller
 * works with the same objects. The screenshot controller is created only when Utils.isAndroid21()
 * is true and is kept in a field without a getter. The class also opens the general Settings
 * screen and the data-usage screen of the Settings app.
 */
package com.calrinia.iosphonex.controller;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.calrinia.iosphonex.util.ToastUtils;
import com.calrinia.iosphonex.util.Utils;

public class Controller {
	private static Controller instance;
	private Context mContext;
	private LocationController locationController;
	private LaunchAppController launchAppController;
	private HomePressController homePressController;
	private ExpandNotificationController expandNotificationController;
	private SoundModeController soundModeController;
	private WifiController wifiController;
	private BlueToothController blueToothController;
	private AirPlaneModeController airPlaneModeController;
	private RotateController rotateController;
	private ClearRamController clearRamController;
	private FlashlightController flashlightController;
	private BrightnessController brightnessController;
	private VolumeController volumeController;
	private DisturbModeController disturbModeController;
	private ScreenShotController screenShotController;
	/**
	 * The first caller's context is kept for the life of the instance; context arguments on later
	 * calls are ignored.
	 */
	public static Controller getInstance(Context context){
		if(instance == null){
			instance = new Controller(context);
		}
		return instance;
	}
	/**
	 * Every sub-controller receives the same context, except ExpandNotificationController, which
	 * takes none.
	 */
	private Controller(Context context){
		mContext = context;
		launchAppController = new LaunchAppController(context);
		homePressController = new HomePressController(context);
		expandNotificationController = new ExpandNotificationController();
		locationController = new LocationController(context);
		soundModeController = new SoundModeController(context);
		wifiController = new WifiController(context);
		blueToothController = new BlueToothController(context);
		airPlaneModeController = new AirPlaneModeController(context);
		rotateController = new RotateController(context);
		clearRamController = new ClearRamController(context);
		flashlightController = new FlashlightController(context);
		brightnessController = new BrightnessController(context);
		volumeController = new VolumeController(context);
		disturbModeController = new DisturbModeController(context);
		// Otherwise screenShotController stays null; when created it comes from its own
		// getInstance rather than a constructor.
		if(Utils.isAndroid21()){
			screenShotController = ScreenShotController.getInstance(context);
		}
	}
	public LocationController getLocationController(){
		return locationController;
	}
	public LaunchAppController getLaunchAppController(){
		return launchAppController;
	}
	public HomePressController getHomePressController(){
		return homePressController;
	}
	public ExpandNotificationController getExpandNotificationController(){
		return expandNotificationController;
	}
	public SoundModeController getSoundModeController(){
		return soundModeController;
	}
	public WifiController getWifiController(){
		return wifiController;
	}
	public BlueToothController getBlueToothController(){
		return blueToothController;
	}
	public AirPlaneModeController getAirPlaneModeController(){
		return airPlaneModeController;
	}
	public RotateController getRotateController(){
		return rotateController;
	}
	public ClearRamController getClearRamController(){
		return clearRamController;
	}
	public FlashlightController getFlashlightController(){
		return flashlightController;
	}
	public BrightnessController  getBrightnessController(){
		return brightnessController;
	}
	public VolumeController getVolumeController(){
		return volumeController;
	}
	public DisturbModeController getDisturbModeController(){
		return disturbModeController;
	}
	public void gotoSetting(){
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		// FLAG_ACTIVITY_NEW_TASK is required because mContext may not be an activity, and starting
		// an activity from a non-activity context without it throws.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void gotoMobileDataSetting(){
		Intent intent = new Intent();
		// Targets the data-usage activity by explicit component name; where that class is absent,
		// startActivity throws ActivityNotFoundException, which is caught below and shown as a
		// short toast.
		intent.setComponent(new ComponentName("com.android.settings",
				"com.android.settings.Settings$DataUsageSummaryActivity"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showToast(mContext, "Failed", Toast.LENGTH_SHORT);
		}
	}
}
