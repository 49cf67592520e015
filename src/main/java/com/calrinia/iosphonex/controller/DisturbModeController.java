/*
 * Toggles the ringer between silent and normal through AudioManager, treating only
 * RINGER_MODE_SILENT as silent.
 */
package com.calrinia.iosphonex.controller;

import android.content.Context;
import android.media.AudioManager;

public class DisturbModeController {
	private AudioManager audioManager;
	private int maxMusic, maxRing;
	public DisturbModeController(Context context){
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	/**
	 * Vibrate mode is not silent, so a call made while vibrating switches to silent.
	 */
	public void toggleDisturbMode(){
		if(isSlient()){
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}else{
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}
	public boolean isSlient(){
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}
}
