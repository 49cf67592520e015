package com.calrinia.iosphonex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.util.Utils;

import java.lang.ref.WeakReference;

/**
 * Vertical seek bar whose progress grows upwards. Touch progress snaps down to multiples of 10,
 * and a hold without movement fires OnLongPressListener.
 */
public class AbsVerticalSeekBar extends VerticalProgressBar {

    private LongPressHandler mLongPressHandler;
    /**
     * The platform long-press delay, unscaled.
     */
    private static final int LONG_PRESS_TIMEOUT = (int) (ViewConfiguration.getLongPressTimeout() * 1f);
    /**
     * Movement beyond this distance from the down point counts as a drag. It is converted to
     * pixels on each move.
     */
    private static final float MOVE_THRESHOLD_DP = 8;
    /**
     * Full opacity for the progress drawable while enabled.
     */
    private static final int NO_ALPHA = 0xFF;
    private boolean mIsLongPressed;
    private boolean mIsMoveAccept;
    private float mScreenTouchX;
    private float mScreenTouchY;
    private float mScreenTouchDownX;
    private float mScreenTouchDownY;
    /**
     * On touch, this offset plus the scaled value from the position of the
     * touch will form the progress value. Usually 0.
     */
    float mTouchProgressOffset;

    /**
     * Whether the user is allowed to change the value or not.
     */
    boolean mIsUserSeekable = true;

    private int mKeyProgressIncrement = 1;

    private Drawable mThumb;
    private int mThumbOffset;
    private float mDisabledAlpha;


    public AbsVerticalSeekBar(Context context) {
        this(context, null);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The other constructors come here too: it creates the long-press handler and reads the
        // styled attributes.
        this.mLongPressHandler = new LongPressHandler(this);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AppCompatSeekBar, defStyleAttr, 0);
        // The thumb is set first because setThumb resets the offset to half its height. The
        // attribute read next defaults to that value and may override it.
        this.setThumb(a.getDrawable(0));
        this.setThumbOffset(a.getDimensionPixelOffset(
                1, this.getThumbOffset()));
        a.recycle();

        TypedArray themeAttrs = context.obtainStyledAttributes(attrs, R.styleable.DesignTheme, 0, 0);
        // The disabled progress alpha defaults to 0.5, which is 127 of 255 after truncation.
        this.mDisabledAlpha = themeAttrs.getFloat(0, 0.5F);
        themeAttrs.recycle();
    }

    /**
     * Sets the thumb that will be drawn along the track. The thumb offset is
     * set to half of the thumb's height.
     *
     * @param thumb The thumb drawable, may be null.
     */
    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            thumb.setCallback(this);
            mThumbOffset = thumb.getIntrinsicHeight() / 2;
        }
        mThumb = thumb;
        invalidate();
    }

    public int getThumbOffset() {
        return mThumbOffset;
    }

    /**
     * Sets the thumb offset that allows the thumb to extend out of the range of
     * the track.
     *
     * @param thumbOffset The offset amount in pixels.
     */
    public void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    /**
     * Sets the amount of progress changed via the arrow keys.
     *
     * @param increment The amount to increment or decrement when the user
     *            presses the arrow keys.
     */
    public void setKeyProgressIncrement(int increment) {
        // Stored as a magnitude; the direction comes from the key pressed.
        mKeyProgressIncrement = increment < 0 ? -increment : increment;
    }

    /**
     * Returns the amount of progress changed via the arrow keys.
     * <p>
     * By default, this will be a value that is derived from the max progress.
     *
     * @return The amount to increment or decrement when the user presses the
     *         arrow keys. This will be positive.
     */
    public int getKeyProgressIncrement() {
        return mKeyProgressIncrement;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // The zero check keeps the division from throwing. For example, max 1000 with step 1 gives
        // 1000 / 20 = 50 per key press, while max 10 keeps step 1.
        if (mKeyProgressIncrement == 0 || getMax() / mKeyProgressIncrement > 20) {
            // It will take the user too long to take 20 key presses to go from 0 to max
            setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the thumb's invalidations, routed here by setCallback in setThumb, redraw this
        // view.
        return who == mThumb || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setAlpha(isEnabled() ? NO_ALPHA : (int) (mDisabledAlpha * NO_ALPHA));
        }

        if (mThumb != null && mThumb.isStateful()) {
            int[] state = getDrawableState();
            mThumb.setState(state);
        }
    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        Drawable thumb = mThumb;
        if (thumb != null) {
            // Integer.MIN_VALUE tells setThumbPos to keep the thumb's current left and right.
            setThumbPos(getHeight(), thumb, scale, Integer.MIN_VALUE);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        Drawable d = getCurrentDrawable();

        Drawable thumb = mThumb;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();

        // The max width does not incorporate padding, whereas the height does
        int trackWidth = Math.min(mMaxWidth, w - mPaddingRight - mPaddingLeft);
        int max = this.getMax();
        // A max of 0 or less gives scale 0 instead of dividing by zero.
        float scale = max > 0 ? (float) getProgress() / (float) max : 0;

        // Coordinates are relative to the padded origin. A thumb wider than the track insets the
        // track by half the difference and shifts the thumb left by the same amount: thumb 40 and
        // track 20 give inset 10 and thumb left -10. Otherwise the thumb is centred: track 40 and
        // thumb 20 give left 10.
        if (thumbWidth > trackWidth) {
            int trackOffset = (thumbWidth - trackWidth) / 2;
            if (thumb != null) {
                setThumbPos(h, thumb, scale, trackOffset * -1);
            }
            if (d != null) {
                d.setBounds(trackOffset, 0, (w - mPaddingRight)
                        - mPaddingLeft - trackOffset, h - mPaddingBottom - mPaddingTop);
            }
        } else {
            if (d != null) {
                d.setBounds(0, 0, (w - mPaddingRight) - mPaddingLeft
                        , h - mPaddingBottom - mPaddingTop);
            }
            int thumbOffset = (trackWidth - thumbWidth) / 2;
            if (thumb != null) {
                setThumbPos(h, thumb, scale, thumbOffset);
            }
        }
    }

    /**
     * Vertical travel is the padded height minus the thumb height plus twice mThumbOffset.
     * Example: height 200, no padding, thumb height 20 and offset 10 give 200; scale 0.25 puts the
     * top at 150, drawn at 140 after onDraw's shift by -10.
     */
    private void setThumbPos(int h, Drawable thumb, float scale, int offset) {
        int available = h - mPaddingTop - mPaddingBottom;
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        available -= thumbHeight;

        // The extra space for the thumb to move on the track
        available += mThumbOffset * 2;

        // Progress grows upwards, so the thumb position is measured from the bottom
        int thumbPos = (int) ((1 - scale) * available);

        int left;
        int right;
        if (offset == Integer.MIN_VALUE) {
            // Keep the current horizontal position
            Rect oldBounds = thumb.getBounds();
            left = oldBounds.left;
            right = oldBounds.right;
        } else {
            left = offset;
            right = left + thumbWidth;
        }
        // Canvas will be translated by the padding, so 0,0 is where we start drawing
        thumb.setBounds(left, thumbPos, right, thumbPos + thumbHeight);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mThumb != null) {
            // save/restore limits the translation to the thumb. The y shift by -mThumbOffset
            // matches the extra travel added in setThumbPos.
            canvas.save();
            // Translate the padding. For the y, we need to allow the thumb to
            // draw in its extra space
            canvas.translate(mPaddingLeft, mPaddingTop
                    - mThumbOffset);
            mThumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getCurrentDrawable();

        int dw = 0;
        int dh = 0;
        Drawable thumb = mThumb;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();

        if (d != null) {
            // The width is driven by the thumb, the height by the progress drawable
            dw = Math.max(thumbWidth, 0);

            // Height is the progress drawable's intrinsic height clamped to [mMinHeight,
            // mMaxHeight]. Without a progress drawable, both sizes request padding only.
            dh = Math.max(mMinHeight, Math.min(mMaxHeight, d.getIntrinsicHeight()));
        }

        setMeasuredDimension(
                resolveSize(dw + mPaddingLeft + mPaddingRight, widthMeasureSpec),
                resolveSize(dh + mPaddingTop + mPaddingBottom, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go elsewhere when seeking is off or the view is disabled.
        if (!mIsUserSeekable || !isEnabled()) {
            return false;
        }
        mScreenTouchX = event.getRawX();
        mScreenTouchY = event.getRawY();
        // getAction() is not masked, so extra fingers going down or up match no case yet are still
        // consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                trackTouchEvent(event);
                mScreenTouchDownX = mScreenTouchX;
                mScreenTouchDownY = mScreenTouchY;
                mIsMoveAccept = false;
                mIsLongPressed = false;
                // Clearing first keeps at most one long-press message pending.
                mLongPressHandler.removeMessages(0);
                mLongPressHandler.sendEmptyMessageDelayed(0, LONG_PRESS_TIMEOUT);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                attemptClaimDrag();
                // Once moves are accepted, a still-pending long press is cancelled.
                if (mIsMoveAccept) {
                    mIsLongPressed = false;
                    mLongPressHandler.removeMessages(0);
                }
                // At 420 dpi the 8 dp threshold is 21 px, compared in screen coordinates against
                // the down point.
                final float threshold = Utils.convertDpToPixel(getContext(), MOVE_THRESHOLD_DP);
                if (mIsMoveAccept
                        || Math.abs(mScreenTouchX - mScreenTouchDownX) >= threshold
                        || Math.abs(mScreenTouchY - mScreenTouchDownY) >= threshold) {
                    // Stays true until the next ACTION_DOWN; the move that crosses the threshold
                    // cancels the pending long press too.
                    mIsMoveAccept = true;
                    mLongPressHandler.removeMessages(0);
                } else {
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
                // Cancel does not track the last position; the progress is only snapped.
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                mIsLongPressed = false;
                mLongPressHandler.removeMessages(0);
                break;
        }
        return true;
    }

    /**
     * Maps the touch height above the bottom padding to progress. Touches below the padding give 0
     * and touches above the top padding give max, both without mTouchProgressOffset.
     */
    private void trackTouchEvent(MotionEvent event) {

        final int height = getHeight();
        final int available = height - mPaddingTop - mPaddingBottom;

        // Distance from the bottom edge of the view
        final int y = height - (int) event.getY();

        float scale;
        float progress = 0;
        if (y < mPaddingBottom) {
            scale = 0.0f;
        } else if (y > height - mPaddingTop) {
            scale = 1.0f;
        } else {
            scale = (float) (y - mPaddingBottom) / available;
            progress = mTouchProgressOffset;
        }

        final int max = getMax();
        progress += scale * max;
        // Rounded down to a multiple of 10. With max 100 a touch at 47% gives 40, and with max 95
        // a touch at the top gives 90.
        setProgress(((int)(progress / 10) * 10), true);
    }

    private void attemptClaimDrag() {
        if (mParent != null) {
            mParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * This is called when the user has started touching this widget.
     */
    void onStartTrackingTouch() {
    }

    /**
     * This is called when the user either releases his touch or the touch is
     * canceled.
     */
    void onStopTrackingTouch() {
        // Snaps again on release, so progress is a multiple of 10 after a touch ends; integer
        // division rounds down.
        setProgress((getProgress()/10)*10);
        refreshDrawableState();
        System.out.println(getProgress());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress = getProgress();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Keys move the value only while it is not already at the bound. Other keys, and
                // presses at a bound, fall through to the superclass.
                if (progress < getMax()) {
                    setProgress((progress) + (mKeyProgressIncrement), true);
                    onKeyChange();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (progress > 0) {
                    setProgress((progress) - (mKeyProgressIncrement), true);
                    onKeyChange();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when the user changes the seekbar's progress by using a key event.
     */
    void onKeyChange() {
    }

    /**
     * Holds the view weakly so a pending message does not keep the view alive. The no-argument
     * Handler constructor binds to the looper of the creating thread.
     */
    static class LongPressHandler extends Handler {
        /**
         * Matches the literal 0 used with sendEmptyMessageDelayed and removeMessages in
         * onTouchEvent.
         */
        private static final int LONG_PRESSED = 0;
        private WeakReference<AbsVerticalSeekBar> absVerticalSeekBarWeakReference;

        LongPressHandler(AbsVerticalSeekBar view) {
            absVerticalSeekBarWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AbsVerticalSeekBar view = absVerticalSeekBarWeakReference.get();
            if (view == null) {
                removeMessages(LONG_PRESSED);
                return;
            }
            // Marking the move as accepted makes the next ACTION_MOVE clear any leftover
            // long-press message.
            view.mIsMoveAccept = true;
            view.mIsLongPressed = false;
            if (view.onLongPressListener != null) {
                view.onLongPressListener.onLongPress(view);
            }
        }
    }
    private OnLongPressListener onLongPressListener;
    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    public interface OnLongPressListener {
        void onLongPress(AbsVerticalSeekBar v);
    }
}
