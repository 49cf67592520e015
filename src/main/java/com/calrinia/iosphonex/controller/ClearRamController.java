package com.calrinia.iosphonex.controller;

import android.content.Context;

/**
 * Built by Controller with the others; the panel has no clear-RAM action.
 */
public class ClearRamController {
	public ClearRamController(Context context){
	}
}
