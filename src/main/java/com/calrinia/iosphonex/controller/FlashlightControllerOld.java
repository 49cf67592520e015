/*
 * Drives the torch through the legacy Camera API. setFlashlight records the requested state at
 * once, then runs an AsyncTask: turning on opens the camera on a background thread and sets torch
 * mode back on the main thread, while turning off sets flash mode off and releases the camera. The
 * camera and its parameters are held in fields between the two tasks, so on and off requests must
 * alternate.
 */
package com.calrinia.iosphonex.controller;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class FlashlightControllerOld implements FlashLightInterface{

	/**
	 * Reflects the last request rather than confirmed hardware state; release also clears it.
	 */
	private boolean isFlashOn = false;
	@Override
	public boolean isFlashOn() {
		return isFlashOn;
	}

	public void setFlashOn(boolean isOn){
		isFlashOn = isOn;
	}
	
	
	@Override
	public void setFlashlight(boolean isOpen) {
		if(isOpen){
			setFlashOn(true);
			new TurnOnFlashlight().execute();
		}else{
			setFlashOn(false);
			new TurnOffFlashlight().execute();
		}
	}
	private Camera camera;
	private Camera.Parameters params;
	/**
	 * Returns false if a camera is already held, so a repeated on request neither reopens it nor
	 * reaches turnOnFlash.
	 */
	private boolean openCamera(){
		if(camera != null){
			return false;
		}
		// Camera.open throws a RuntimeException when the camera is in use or unavailable; that is
		// swallowed and false is returned.
		try {
			camera = Camera.open();
			params = camera.getParameters();
			try {
				// On Nexus models a placeholder preview texture is attached before the preview
				// starts.
				if(Build.MODEL.contains("Nexus")) {
					camera.setPreviewTexture(new SurfaceTexture(0));
				}
				camera.startPreview();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (RuntimeException e) {
		}
		return false;
	}
	public void turnOnFlash(){
		if(camera == null || params == null){
			return;
		}
       try {
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		   camera.setParameters(params);
	} catch (RuntimeException e) {
	}
	}
	public void turnOffFlash(){
		if(camera == null || params == null){
			return;
		}
		try {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			// The camera is released whether or not setting flash off succeeds.
			release();
		} catch (RuntimeException e) {
			release();
		}
	}
	public void release(){
	   // isFlashOn is cleared only if stopPreview succeeds, but the camera is released either way.
	   if(camera != null){
		   try {
			   camera.stopPreview();
			   isFlashOn = false;
		   } catch (Exception e) {
		   }
		   camera.release();
		   camera = null;
	   }
	}
	
	private class TurnOnFlashlight extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d("TEST", "Task ON Flashlight");
			return openCamera();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				turnOnFlash();
			}
		}
		
	}
	/**
	 * Does no background work; because execute() queues tasks one after another on current
	 * platform versions, turnOffFlash runs on the main thread after any earlier on task.
	 */
	private class TurnOffFlashlight extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("TEST", "Task OFF Flashlight");
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			turnOffFlash();
		}
		
	}
}
