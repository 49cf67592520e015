package com.calrinia.iosphonex.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Torch through CameraManager.setTorchMode, which needs no open camera. The state is held here
 * and set with each call, so isFlashOn reads the new state right after setFlashlight.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FlashlightController_v23 implements FlashLightInterface {
	private CameraManager cameraManager;
	private boolean isFlashOn = false;
	public FlashlightController_v23(Context context){
		cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
	}

	@Override
	public boolean isFlashOn() {
		return isFlashOn;
	}

	/**
	 * Uses the first camera that has a flash unit. Without one, or when the camera is in use, the
	 * state stays as it was.
	 */
	@Override
	public void setFlashlight(boolean isOpen) {
		try {
			for (String id : cameraManager.getCameraIdList()) {
				Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				if (hasFlash != null && hasFlash) {
					cameraManager.setTorchMode(id, isOpen);
					isFlashOn = isOpen;
					return;
				}
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		if (isFlashOn) {
			setFlashlight(false);
		}
	}
}
