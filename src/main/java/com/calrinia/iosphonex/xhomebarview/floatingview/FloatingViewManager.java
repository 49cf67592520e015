package com.calrinia.iosphonex.xhomebarview.floatingview;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Owns the overlay windows for FloatingView instances plus one FullscreenObserverView that
 * reports fullscreen changes. The first view added while the list is empty becomes the target
 * view for those reports.
 */
public class FloatingViewManager implements ScreenChangedListener {

    public static final float SHAPE_CIRCLE = 1f;

    public static final int MOVE_DIRECTION_DEFAULT = 0;

    public static final int DISPLAY_MODE_SHOW_ALWAYS = 1;
    public static final int DISPLAY_MODE_HIDE_ALWAYS = 2;
    public static final int DISPLAY_MODE_HIDE_FULLSCREEN = 3;

    private int mDisplayMode = DISPLAY_MODE_SHOW_ALWAYS;


    public static class Options {
        public int floatingViewX = FloatingView.DEFAULT_X;
        public int floatingViewY = FloatingView.DEFAULT_Y;
        public int moveDirection = MOVE_DIRECTION_DEFAULT;
        public int overMargin = 0;
        public float shape = SHAPE_CIRCLE;
    }

    private final WindowManager mWindowManager;
    private final Context mContext;
    private final FullscreenObserverView mFullscreenObserverView;
    private FloatingView mTargetFloatingView;

    private final ArrayList<FloatingView> mFloatingViewList = new ArrayList<>();

    public FloatingViewManager(Context context, FloatingViewListener viewListener) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mFullscreenObserverView = new FullscreenObserverView(mContext, this);
    }

    /**
     * The target always gets the layout update; visibility changes only in
     * DISPLAY_MODE_HIDE_FULLSCREEN.
     */
    @Override
    public void onScreenChanged(boolean isFullscreen) {
        mTargetFloatingView.updateViewLayout(isFullscreen);
        if (mDisplayMode == DISPLAY_MODE_HIDE_FULLSCREEN) {
            int state = mTargetFloatingView.getState();
            if (state == FloatingView.STATE_NORMAL) {
                for (int i = 0, size = mFloatingViewList.size(); i < size; i++) {
                    FloatingView floatingView = mFloatingViewList.get(i);
                    floatingView.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
                }
            } else if (state == FloatingView.STATE_INTERSECTING) {
                mTargetFloatingView.setFinishing();
            }
        }
    }

    /**
     * Set display mode.
     */
    public void setDisplayMode(int mode) {
        mDisplayMode = mode;
        if (mode == DISPLAY_MODE_SHOW_ALWAYS || mode == DISPLAY_MODE_HIDE_FULLSCREEN) {
            for (FloatingView floatingView : mFloatingViewList) {
                floatingView.setVisibility(View.VISIBLE);
            }
        } else if (mode == DISPLAY_MODE_HIDE_ALWAYS) {
            for (FloatingView floatingView : mFloatingViewList) {
                floatingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Add View to WindowManager.
     */
    public void addViewToWindow(final FloatingView floatingView, Options options) {
        boolean wasEmptyList = mFloatingViewList.isEmpty();
        floatingView.setInitCoords(options.floatingViewX, options.floatingViewY);
        floatingView.setShape(options.shape);
        floatingView.setMoveDirection(options.moveDirection);
        floatingView.setOverMargin(options.overMargin);

        // Returning false cancels the first draw after attach; the listener then removes itself.
        floatingView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                floatingView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        if (mDisplayMode == DISPLAY_MODE_HIDE_ALWAYS)
            floatingView.setVisibility(View.GONE);
        mFloatingViewList.add(floatingView);
        mWindowManager.addView(floatingView, floatingView.getWindowLayoutParams());

        if (wasEmptyList) {
            mWindowManager.addView(mFullscreenObserverView, mFullscreenObserverView.getWindowLayoutParams());
            mTargetFloatingView = floatingView;
        }
    }

    /**
     * Remove all View from WindowManager. Never throws, so it may run before anything is
     * attached; the list is cleared either way.
     */
    public void removeAllViewToWindow() {
        try {
            mWindowManager.removeViewImmediate(mFullscreenObserverView);
        } catch (Exception e) {
            // the observer view was not attached
        }
        for (int i = 0, size = mFloatingViewList.size(); i < size; i++) {
            try {
                mWindowManager.removeViewImmediate(mFloatingViewList.get(i));
            } catch (Exception e) {
                continue;
            }
        }
        mFloatingViewList.clear();
    }
}
