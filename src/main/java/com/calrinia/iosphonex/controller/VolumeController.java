package com.calrinia.iosphonex.controller;

import android.content.Context;
import android.media.AudioManager;

/**
 * Stream volumes for the panel's sliders. The sliders run from 0 to BAR_MAX, so a slider value
 * is scaled to the stream's own range, rounded to the nearest step: 100 of 200 on a stream of 15
 * steps gives 8, and a slider set from step 5 (66) gives back 5.
 */
public class VolumeController {
	private static final int BAR_MAX = 200;
	private AudioManager audioManager;
	public VolumeController(Context context){
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public int getCurSound(int stream){
		return audioManager.getStreamVolume(stream);
	}

	public int getMaxSound(int stream){
		return audioManager.getStreamMaxVolume(stream);
	}

	public void setVolumeMusic(int progress){
		setVolume(AudioManager.STREAM_MUSIC, progress);
	}

	public void setVolume(int stream, int progress){
		audioManager.setStreamVolume(stream, Math.round((float) progress * getMaxSound(stream) / BAR_MAX), 0);
	}

	public boolean isMusicPlaying(){
		return audioManager.isMusicActive();
	}
}
