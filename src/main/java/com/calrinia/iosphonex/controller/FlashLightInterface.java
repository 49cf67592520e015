/*
 * Torch contract: query state, switch on or off, free hardware.
 */
package com.calrinia.iosphonex.controller;

public interface FlashLightInterface {
	public boolean isFlashOn();

	public void setFlashlight(boolean isOpen);
	public void release();
}
