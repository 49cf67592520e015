package com.calrinia.iosphonex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of AbsVerticalSeekBar: holds progress and max and draws the progress drawable, whose level
 * follows progress / max (0..10000), so a vertical clip drawable fills from the bottom. The
 * subclass sets the drawable's bounds and positions its thumb in onProgressRefresh.
 */
public class VerticalProgressBar extends View {
    private static final int MAX_LEVEL = 10000;
    /**
     * Read from the android attributes of the same names, sorted by attribute id as
     * obtainStyledAttributes needs.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.maxWidth, android.R.attr.maxHeight,
            android.R.attr.max, android.R.attr.progress, android.R.attr.progressDrawable, android.R.attr.minHeight};

    int mMinHeight;
    int mMaxWidth;
    int mMaxHeight;
    private int mProgress;
    private int mMax;
    private Drawable mProgressDrawable;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults as a plain ProgressBar: max 100, width up to 48 px, height 24..48 px.
     */
    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        mMaxWidth = a.getDimensionPixelSize(0, 48);
        mMaxHeight = a.getDimensionPixelSize(1, 48);
        mMax = Math.max(0, a.getInt(2, 100));
        mProgress = Math.max(0, Math.min(mMax, a.getInt(3, 0)));
        mProgressDrawable = a.getDrawable(4);
        mMinHeight = a.getDimensionPixelSize(5, 24);
        a.recycle();
        if (mProgressDrawable != null) {
            mProgressDrawable.setCallback(this);
            mProgressDrawable.setLevel(mMax > 0 ? mProgress * MAX_LEVEL / mMax : 0);
        }
    }

    public Drawable getProgressDrawable() {
        return mProgressDrawable;
    }

    Drawable getCurrentDrawable() {
        return mProgressDrawable;
    }

    public synchronized int getMax() {
        return mMax;
    }

    /**
     * A negative max counts as 0; progress above the new max is lowered to it.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        if (max != mMax) {
            mMax = max;
            if (mProgress > max) {
                mProgress = max;
            }
            refreshProgress(false);
        }
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamps progress to 0..max; nothing happens when it does not change.
     */
    synchronized void setProgress(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMax) {
            progress = mMax;
        }
        if (progress != mProgress) {
            mProgress = progress;
            refreshProgress(fromUser);
        }
    }

    private void refreshProgress(boolean fromUser) {
        float scale = mMax > 0 ? (float) mProgress / (float) mMax : 0;
        if (mProgressDrawable != null) {
            mProgressDrawable.setLevel((int) (scale * MAX_LEVEL));
        }
        onProgressRefresh(scale, fromUser);
        invalidate();
    }

    /**
     * Called after each progress change with progress / max.
     */
    void onProgressRefresh(float scale, boolean fromUser) {
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgressDrawable != null) {
            // The drawable's bounds start at the padded origin.
            canvas.save();
            canvas.translate(mPaddingLeft, mPaddingTop);
            mProgressDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
