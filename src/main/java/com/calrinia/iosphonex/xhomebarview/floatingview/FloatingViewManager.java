package com.calrinia.iosphonex.xhomebarview.floatingview;

import android.content.Context;

import com.calrinia.iosphonex.screenrecording.view.RecordingFloatingViewManager;

/**
 * The bar's window manager. The recording control's manager already owns FloatingView windows,
 * the fullscreen observer, the display modes and Options, so the bar uses the same one.
 */
public class FloatingViewManager extends RecordingFloatingViewManager {

    public FloatingViewManager(Context context, FloatingViewListener viewListener) {
        super(context, viewListener);
    }
}
