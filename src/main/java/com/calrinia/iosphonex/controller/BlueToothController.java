package com.calrinia.iosphonex.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * A device without bluetooth has no adapter: it reads as off and cannot be switched.
 */
public class BlueToothController {
	private Context mContext;
	private BluetoothAdapter bluetoothAdapter;
	public BlueToothController(Context context){
		mContext = context;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * 1 when bluetooth is on, else 0.
	 */
	public int isBluetoothEnable(){
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled() ? 1 : 0;
	}

	/**
	 * 1 turns bluetooth on, 0 turns it off.
	 */
	public void setBluetooth(int enable){
		if(bluetoothAdapter == null){
			return;
		}
		if(enable == 1){
			bluetoothAdapter.enable();
		}else{
			bluetoothAdapter.disable();
		}
	}

	public void gotoBluetoothSetting(){
		try {
			Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
