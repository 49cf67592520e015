/*
 * A vertical seek bar built on AppCompatSeekBar that turns the touch's Y position into progress
 * (top is max, bottom is 0) and snaps progress down to a multiple of ten when a touch ends. On a
 * touch down it starts tracking and posts a delayed message, and LongPressHandler reports a long
 * press if that message fires. Moving at least 8 dp in screen coordinates, lifting the finger or a
 * cancel removes the message. The touch handler and LongPressHandler share the mIsMoveAccept and
 * mIsLongPressed flags.
 */
package com.calrinia.iosphonex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.calrinia.iosphonex.util.Utils;

import java.lang.ref.WeakReference;

public class VerticalSeekBar extends AppCompatSeekBar {


    /**
     * Holds the view only through a weak reference, so a queued message does not keep the view
     * strongly reachable.
     */
    static class LongPressHandler extends Handler {
        private static final int LONG_PRESSED = 0;
        private WeakReference<VerticalSeekBar> verticalSeekBarWeakReference;

        LongPressHandler(VerticalSeekBar verticalSeekBar) {
            this.verticalSeekBarWeakReference = new WeakReference<>(verticalSeekBar);
        }

        @Override
        public void handleMessage(Message msg) {
            VerticalSeekBar verticalSeekBar = this.verticalSeekBarWeakReference.get();
            if (verticalSeekBar == null) {
                // The view has been collected, so any queued long-press messages are dropped.
                removeMessages(LONG_PRESSED);
                return;
            }
            // Once the long press fires, the gesture counts as an accepted move, so later MOVE
            // events skip the threshold test.
            verticalSeekBar.mIsMoveAccept = true;
            verticalSeekBar.mIsLongPressed = false;
            if (verticalSeekBar.onLongPressListener != null) {
                verticalSeekBar.onLongPressListener.onLongPress(verticalSeekBar);
            }
        }
    }

    public interface OnLongPressListener {
        void onLongPress(VerticalSeekBar seekBar);
    }
    private static final int LONG_PRESS_TIMEOUT;
    private static final float MOVE_THRESHOLD_DP = 8.0f;
    private static final int NO_ALPHA = 255;
    private float mDisabledAlpha;
    private boolean mIsLongPressed;
    /**
     * Set when the finger moves past the threshold or a long press fires, and reset on each touch
     * down.
     */
    private boolean mIsMoveAccept;
    boolean mIsUserSeekable;
    private int mKeyProgressIncrement;
    private LongPressHandler mLongPressHandler;
    private float mScreenTouchDownX;
    private float mScreenTouchDownY;
    private float mScreenTouchX;
    private float mScreenTouchY;
    private Drawable mThumb;
    float mTouchProgressOffset;
    private int mThumbOffset;
    private OnLongPressListener onLongPressListener;
    private OnSeekBarChangeListener onSeekBarChangeListener;

    public VerticalSeekBar(Context context) {
        super(context);
        this.mIsUserSeekable = true;
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mIsUserSeekable = true;
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mIsUserSeekable = true;
    }

    static {
        // The factor of 1.0 keeps the system long-press timeout unchanged, in milliseconds.
        LONG_PRESS_TIMEOUT = (int) (ViewConfiguration.getLongPressTimeout() * 1.0f);
    }

    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // A copy is kept here so that onStartTrackingTouch and onStopTrackingTouch below can call
        // the listener.
        super.setOnSeekBarChangeListener(l);
        this.onSeekBarChangeListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h,
                              int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
    }

    // Maps the touch Y position to progress, top being max and bottom being 0.
    private void trackTouchEvent(MotionEvent event) {
        int height = getHeight();
        int max = getMax();
        // For example, with max 100 and height 400, a touch at y = 100 gives 100 - (int)(25.0) =
        // 75. A touch above the top gives a value over max, which setProgress clamps.
        setProgress(max - (int) (max * event.getY() / height));
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    // Snaps the progress down to a multiple of 10.
    void onStopTrackingTouch() {
        // Integer division truncates, so 47 becomes 40 and 9 becomes 0.
        setProgress(getProgress() /10 * 10);
        refreshDrawableState();
        System.out.println(getProgress());
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    void onStartTrackingTouch() {
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume the event, so it can reach the parent.
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_MOVE) {
            trackTouchEvent(event);
        }
        // Created lazily on the first touch, so the removeMessages calls below always have a
        // handler.
        if (mLongPressHandler == null) {
            mLongPressHandler = new LongPressHandler(this);
        }
        // Raw screen coordinates are used, so the movement test is not affected by where the view
        // sits on screen.
        mScreenTouchX = event.getRawX();
        mScreenTouchY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                trackTouchEvent(event);
                mScreenTouchDownX = mScreenTouchX;
                mScreenTouchDownY = mScreenTouchY;
                mIsMoveAccept = false;
                mIsLongPressed = false;
                mLongPressHandler.removeMessages(0);
                // Any earlier pending message is removed first, so only one long-press timer runs
                // per gesture.
                mLongPressHandler.sendEmptyMessageDelayed(0, LONG_PRESS_TIMEOUT);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);

                if (mIsMoveAccept) {
                    mIsLongPressed = false;
                    mLongPressHandler.removeMessages(0);
                }
                float moveThreshlod = Utils.convertDpToPixel(getContext(), MOVE_THRESHOLD_DP);
                // For example, if the threshold works out to 16 px, moving 20 px in Y from the
                // down point crosses it. That cancels the pending long press, and the flag keeps
                // it cancelled for the rest of the gesture.
                if (mIsMoveAccept || Math.abs(mScreenTouchX - mScreenTouchDownX) >= moveThreshlod || Math.abs(mScreenTouchY - mScreenTouchDownY) >= moveThreshlod) {
                    mIsMoveAccept = true;
                    mLongPressHandler.removeMessages(0);
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                trackTouchEvent(event);
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                mIsLongPressed = false;
                mLongPressHandler.removeMessages(0);
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel does not update the position; it only snaps the current progress and
                // ends tracking.
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                mIsLongPressed = false;
                mLongPressHandler.removeMessages(0);
                break;

        }
        // Every event is consumed while the bar is enabled, so the gesture stays with this view.
        return true;
    }
}
