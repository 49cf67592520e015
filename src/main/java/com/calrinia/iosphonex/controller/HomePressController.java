package com.calrinia.iosphonex.controller;

import android.content.Context;
import android.content.Intent;

public class HomePressController {
	private Context mContext;
	public HomePressController(Context context){
		mContext = context;
	}

	/**
	 * Brings up the home screen, as the Home key does.
	 */
	public void handleHomePress(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
