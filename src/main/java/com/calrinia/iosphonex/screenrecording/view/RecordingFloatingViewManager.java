/*
 * Keeps the overlay windows of floating views and passes fullscreen changes from a
 * FullscreenObserverView on to them. addViewToWindow copies Options onto a view, hides it in
 * hide-always mode and attaches it. The first add into an empty list also attaches the observer.
 * onScreenChanged forwards the flag to the target view, and in hide-fullscreen mode it either
 * toggles every view or finishes the target. removeAllViewToWindow detaches all views and the
 * observer and empties the list.
 */
package com.calrinia.iosphonex.screenrecording.view;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.calrinia.iosphonex.xhomebarview.floatingview.FloatingView;
import com.calrinia.iosphonex.xhomebarview.floatingview.FloatingViewListener;
import com.calrinia.iosphonex.xhomebarview.floatingview.FullscreenObserverView;
import com.calrinia.iosphonex.xhomebarview.floatingview.ScreenChangedListener;

import java.util.ArrayList;

/**
 * Owns the overlay windows for FloatingView instances (the recording control, and through
 * FloatingViewManager the bar) plus one FullscreenObserverView
 * that reports fullscreen changes. The first view added while the list is empty becomes the target
 * view for those reports.
 */
public class RecordingFloatingViewManager implements ScreenChangedListener {

    /**
     * Values passed to FloatingView.setShape through Options.shape.
     */
    public static final float SHAPE_RECTANGLE = 1.4142f;
    public static final float SHAPE_CIRCLE = 1f;

    public static final int MOVE_DIRECTION_DEFAULT = 0;
    public static final int MOVE_DIRECTION_LEFT = 1;
    public static final int MOVE_DIRECTION_RIGHT = 2;
    public static final int MOVE_DIRECTION_TOP = 3;
    public static final int MOVE_DIRECTION_BOTTOM = 4;
    public static final int MOVE_DIRECTION_NONE = 5;

    public static final int DISPLAY_MODE_SHOW_ALWAYS = 1;
    public static final int DISPLAY_MODE_HIDE_ALWAYS = 2;
    public static final int DISPLAY_MODE_HIDE_FULLSCREEN = 3;

    private int mDisplayMode = DISPLAY_MODE_SHOW_ALWAYS;


    public static class Options {
        /**
         * Coordinates left at Integer.MIN_VALUE reach setInitCoords unchanged when the caller does
         * not set them.
         */
        public int floatingViewX = Integer.MIN_VALUE;
        public int floatingViewY = Integer.MIN_VALUE;
        public int moveDirection = MOVE_DIRECTION_DEFAULT;
        public int overMargin = 0;
        public float shape = RecordingFloatingViewManager.SHAPE_CIRCLE;
    }

    private final WindowManager mWindowManager;
    private final Context mContext;
    private final FullscreenObserverView mFullscreenObserverView;
    /**
     * Assigned only when a view is added to an empty list; removeAllViewToWindow clears the list
     * but leaves this reference in place.
     */
    private FloatingView mTargetFloatingView;

    private final ArrayList<FloatingView> mFloatingViewList = new ArrayList<>();

    public RecordingFloatingViewManager(Context context, FloatingViewListener viewListener) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mFullscreenObserverView = new FullscreenObserverView(mContext, this);
    }

    @Override
    public void onScreenChanged(boolean isFullscreen) {
        mTargetFloatingView.updateViewLayout(isFullscreen);
        if (mDisplayMode == DISPLAY_MODE_HIDE_FULLSCREEN) {
            int state = mTargetFloatingView.getState();
            // 0: normal, 1: intersecting
            if (state == 0) {
                // In hide-fullscreen mode with the target in its normal state, every view is
                // hidden while the screen is fullscreen and shown again when it is not.
                for (int i = 0, size = mFloatingViewList.size(); i < size; i++) {
                    FloatingView floatingView = mFloatingViewList.get(i);
                    floatingView.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
                }
            } else if (state == 1) {
                mTargetFloatingView.setFinishing();
            }
        }
    }

    /**
     * Set display mode.
     */
    public void setDisplayMode(int mode) {
        // Applies at once to views already added, and addViewToWindow reads it for later views. A
        // value other than the three modes is stored without changing any visibility.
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

        // The one-shot listener removes itself and returns false, which cancels the view's first
        // draw pass.
        floatingView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                floatingView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        if (mDisplayMode == DISPLAY_MODE_HIDE_ALWAYS)
            // Hide icon view
            floatingView.setVisibility(View.GONE);
        // The view enters the list before attachment, so removeAllViewToWindow still tries to
        // remove it even if addView throws.
        mFloatingViewList.add(floatingView);
        mWindowManager.addView(floatingView, floatingView.getWindowLayoutParams());

        if (wasEmptyList) {
            // The observer is attached only when the list goes from empty to non-empty, and
            // removeAllViewToWindow detaches it, so it is never added twice in a row.
            mWindowManager.addView(mFullscreenObserverView, mFullscreenObserverView.getWindowLayoutParams());
            mTargetFloatingView = floatingView;
        }
    }

    /**
     * Remove all View from WindowManager.
     */
    public void removeAllViewToWindow() {

        try {
            // If removing the observer throws, the outer catch still removes each floating view
            // and clears the list.
            mWindowManager.removeViewImmediate(mFullscreenObserverView);
            for (int i = 0, size = mFloatingViewList.size(); i < size; i++) {
                try {
                    // A failure on one view is skipped so the remaining views are still removed.
                    mWindowManager.removeViewImmediate(mFloatingViewList.get(i));
                } catch (Exception e) {
                    continue;
                }
            }
            mFloatingViewList.clear();

        } catch (Exception e) {
            for (int i = 0, size = mFloatingViewList.size(); i < size; i++) {
                try {
                    mWindowManager.removeViewImmediate(mFloatingViewList.get(i));
                } catch (Exception ex) {
                    continue;
                }
            }
            mFloatingViewList.clear();

        }

    }

    public RecordingFloatingView getTargetFloatingView() {
        return (RecordingFloatingView) mTargetFloatingView;
    }
}
