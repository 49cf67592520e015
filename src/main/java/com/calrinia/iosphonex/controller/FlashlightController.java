/*
 * Picks a torch implementation once, FlashlightController_v23 when Utils.isAndroid23() is true and
 * FlashlightControllerOld otherwise, and forwards each call to it unchanged.
 */
package com.calrinia.iosphonex.controller;

import android.content.Context;

import com.calrinia.iosphonex.util.Utils;

public class FlashlightController {
	private FlashLightInterface flashlightController;
	public FlashlightController(Context context){
		if(Utils.isAndroid23()){
			flashlightController = new FlashlightController_v23(context);
		}else{
			flashlightController = new FlashlightControllerOld();
		}
	}
	
	public boolean isFlashOn() {
		return flashlightController.isFlashOn();
	}

	public void setFlashlight(boolean isOpen) {
		flashlightController.setFlashlight(isOpen);
	}
	public void release(){
		flashlightController.release();
	}
	
}
