package com.calrinia.iosphonex.xhomebarview.floatingview;

/**
 * Told whenever the screen enters or leaves full screen.
 */
public interface ScreenChangedListener {

    void onScreenChanged(boolean isFullscreen);
}
