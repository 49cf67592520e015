package com.calrinia.iosphonex.controller;

import android.content.Context;

/**
 * The panel reads current stream volumes through this controller; VolumeController serves them.
 */
public class SoundModeController extends VolumeController {
	public SoundModeController(Context context){
		super(context);
	}
}
