/*
 * Builds its own WindowManager.LayoutParams, which a caller reads through getWindowLayoutParams to
 * add the view as an overlay window. The system then calls onSystemUiVisibilityChange, and that
 * method passes on to the ScreenChangedListener whether SYSTEM_UI_FLAG_FULLSCREEN is set. The view
 * never adds itself to a window.
 */
package com.calrinia.iosphonex.xhomebarview.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calrinia.iosphonex.util.Utils;

/**
 * An invisible, untouchable overlay window that follows the system UI visibility and reports
 * whether the status bar is hidden, that is whether the app below runs full screen.
 */
public class FullscreenObserverView extends View implements View.OnSystemUiVisibilityChangeListener {

    private final WindowManager.LayoutParams mParams;
    private final ScreenChangedListener mScreenChangedListener;

    public FullscreenObserverView(Context context, ScreenChangedListener listener) {
        super(context);
        mScreenChangedListener = listener;
        mParams = new WindowManager.LayoutParams();
        // The window is one pixel wide, so it is nearly invisible, while its height spans the
        // screen.
        mParams.width = 1;
        mParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // TYPE_APPLICATION_OVERLAY is the overlay window type from API 26 on; older releases take
        // TYPE_PHONE.
        if (Utils.isAndroid26()) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Because the window is neither focusable nor touchable, key and touch input go to the
        // apps below. FLAG_LAYOUT_IN_SCREEN places the window relative to the whole screen.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.format = PixelFormat.TRANSLUCENT;
        setOnSystemUiVisibilityChangeListener(this);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Only the FULLSCREEN bit counts; a visibility carrying SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // alone reports false.
        mScreenChangedListener.onScreenChanged((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }
}
