/*
 * Runs a small overlay window through the WindowManager that the user can drag, tap or long-press,
 * and that can be docked at the bottom or at either side edge. dispatchTouchEvent turns raw
 * touches into a window position measured from the bottom-left corner. It passes that position to
 * FloatingAnimationHandler, which moves the window on a 17 ms message loop. On release it fires a
 * click, and a delayed LongPressHandler message reports a hold. updateDisplay and updateViewLayout
 * size and anchor the window from percent settings and screen metrics. All of them share the
 * single mParams object, and each change is pushed with updateViewLayout.
 */
package com.calrinia.iosphonex.xhomebarview.floatingview;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.screenrecording.view.RecordingFloatingViewManager;
import com.calrinia.iosphonex.util.Utils;

import java.lang.ref.WeakReference;

/**
 * The nested handlers read and write this view's private fields directly, so both run on the
 * thread that created the view.
 */
public class FloatingView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Scaled by display density in dispatchTouchEvent: at density 3 a finger must travel 24 px on
     * one axis before a drag starts.
     */
    private static final float MOVE_THRESHOLD_DP = 8;
    private static final long MOVE_TO_EDGE_DURATION = 100;
    private static final float MOVE_TO_EDGE_OVERSHOOT_TENSION = 1.0f;
    /**
     * One and a half times the system long-press timeout, so a 500 ms system value waits 750 ms.
     */
    private static final int LONG_PRESS_TIMEOUT = (int) (ViewConfiguration.getLongPressTimeout() * 1.5f);

    private static final float SCALE_PRESSED = 0.92f;
    public static final float SCALE_NORMAL = 1.0f;
    public static final float ALPHA_DEFAULT = 1.0f;
    /**
     * Written into mParams.alpha by alphaRunnable, which runs 500 ms after applyAlpha; this class
     * only ever gives it ALPHA_DEFAULT.
     */
    private float mAlpha = ALPHA_DEFAULT;

    private View.OnTouchListener mOnTouchListener;
    /**
     * Set once the move threshold is crossed or the long-press fires; it suppresses the click on
     * release and is cleared at the end of moveTo.
     */
    private boolean mIsMoveAccept;
    /**
     * Ensures onMoveAcceptedListener is called once per gesture.
     */
    private boolean mIsMoveAccepted;
    /**
     * While true, move events are swallowed; LongPressHandler does not set it, only
     * setIsLongPressed and hidenIconToNotification do.
     */
    private boolean mIsLongPressed;
    private boolean mIsDraggable;
    private float mShape;
    private long mTouchDownTime;
    /**
     * Offset added at anchored edges and to the horizontal position limits; updateDisplay can make
     * it negative, so the window sits partly past the screen edge.
     */
    private int mOverMargin;
    private float mScreenTouchDownX;
    private float mScreenTouchDownY;
    /**
     * Touch offset inside the view at ACTION_DOWN; getXByTouch and getYByTouch subtract it so the
     * window keeps the point where it was grabbed.
     */
    private float mLocalTouchX;
    private float mLocalTouchY;
    private float mScreenTouchX;
    private float mScreenTouchY;
    private int moveOrientation;
    FrameLayout blurBackground;
    ImageView imageSetting;
    FrameLayout.LayoutParams blurBackgroundParams;
    FrameLayout.LayoutParams imageSettingParams;

    private final DisplayMetrics mMetrics;
    private final int mStatusBarHeight;
    private final WindowManager.LayoutParams mParams;
    /**
     * FloatingAnimationHandler states: NORMAL eases toward the touch, INTERSECTING eases toward a
     * target centre, and FINISHING lets the tick loop stop.
     */
    static final int STATE_NORMAL = 0;
    static final int STATE_INTERSECTING = 1;
    static final int STATE_FINISHING = 2;
    private final FloatingAnimationHandler mAnimationHandler;
    private final LongPressHandler mLongPressHandler;
    private final WindowManager mWindowManager;
    /**
     * 0 anchors bottom-centre, 1 the left edge, and 2 the right edge; any other value leaves x and
     * y untouched.
     */
    private int mPosition;
    private final TimeInterpolator mMoveEdgeInterpolator;
    private Context mContext;
    private OnLongPressListener onLongPressListener;
    private OnMoveAcceptedListener onMoveAcceptedListener;
    private int mMoveDirection = RecordingFloatingViewManager.MOVE_DIRECTION_DEFAULT;

    /**
     * Loose bounds used only while dragging: up to a full window past each side and two heights
     * below the bottom edge, where a negative y lies because gravity is BOTTOM.
     */
    private final Rect mMoveLimitRect = new Rect();
    /**
     * Tight bounds that moveTo clamps its goal to when the window is snapped.
     */
    private final Rect mPositionLimitRect = new Rect();
    private ValueAnimator mMoveEdgeAnimator;
    private static final String TAG = "ControlCenter_FV";
    /**
     * Sentinel values for setInitCoords; mInitX and mInitY start at 0, not at these values.
     */
    static final int DEFAULT_X = Integer.MIN_VALUE;
    static final int DEFAULT_Y = Integer.MIN_VALUE;

    private int mInitX;
    private int mInitY;
    private Dialog mMainPopup;
    private Handler alphaHandler;
    private Runnable alphaRunnable;

    public FloatingView(Context context) {
        super(context);
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mMetrics = new DisplayMetrics();
        // The metrics give screen width and height in pixels, and the code turns bottom-based y
        // values into these coordinates.
        mWindowManager.getDefaultDisplay().getMetrics(mMetrics);
        int hIcon = (int) getResources().getDimension(R.dimen.chathead_size_h);
        mParams.width = (int) getResources().getDimension(R.dimen.chathead_size_w);
        mParams.height = hIcon;
        // Overlay windows need TYPE_APPLICATION_OVERLAY when Utils.isAndroid26() holds; the legacy
        // TYPE_PHONE is used otherwise.
        if (Utils.isAndroid26()) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // NOT_TOUCH_MODAL and NOT_FOCUSABLE let touches and key input outside the small window
        // reach the apps below, and LAYOUT_NO_LIMITS lets x and y place it partly off screen.
        mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.format = PixelFormat.TRANSLUCENT;
        // With BOTTOM gravity, mParams.y is the distance from the bottom edge, which is why
        // getYByTouch inverts the raw touch y.
        mParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

        mAnimationHandler = new FloatingAnimationHandler(this);
        mLongPressHandler = new LongPressHandler(this);
        mMoveEdgeInterpolator = new LinearInterpolator();

        final Resources resources = context.getResources();
        // Read through the framework's public dimen; if the lookup fails, the height is 0 and
        // non-fullscreen limits are not reduced.
        final int statusBarHeightId =
                resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            mStatusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
        } else {
            mStatusBarHeight = 0;
        }
        alphaHandler = new Handler();
        // Posted by applyAlpha; the view may already be removed from the window manager, so the
        // update is guarded.
        alphaRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("TEST", "Set hide");
                    mParams.alpha = mAlpha;
                    mWindowManager.updateViewLayout(FloatingView.this, mParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // Registered only for the first pre-draw; onPreDraw removes it.
        getViewTreeObserver().addOnPreDrawListener(this);
        setScale(SCALE_NORMAL);
    }

    public interface OnLongPressListener {
        void onLongPress(FloatingView floatingView);
    }

    public interface OnMoveAcceptedListener {
        void onMoveAccepted(MotionEvent event);
    }

    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    public void setOnMoveAcceptedListener(OnMoveAcceptedListener onMoveAcceptedListener) {
        this.onMoveAcceptedListener = onMoveAcceptedListener;
    }

    /**
     * The gravity argument is not used; the call just pushes the current mParams.
     */
    public void setPosition(int gravity) {
        try {
            mWindowManager.updateViewLayout(this, mParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Limits depend on the measured size, so a new size recomputes them and re-anchors the
        // window.
        updateViewLayout(false);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateViewLayout(false);
    }

    @Override
    public boolean onPreDraw() {
        // Returning true lets the first frame draw while the listener removes itself.
        getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }


    /**
     * Cancels any running edge slide, refreshes metrics, and rebuilds both limit rects from the
     * measured window size. It then re-anchors x and y by mPosition and pushes the layout. With
     * fullscreen, the status bar is not subtracted from the top limit.
     */
    public void updateViewLayout(boolean isFullscreen) {
        Log.e("TEST", "updateViewLayout");
        cancelAnimation();

        final int dispWidth = mMetrics.heightPixels;
        final int dispHeight = mMetrics.widthPixels;
        final int positionLimitRightWidth = mPositionLimitRect.width();
        final int positionLimitRightHeight = mPositionLimitRect.height();

        // Metrics are refreshed here because a rotation swaps width and height.
        mWindowManager.getDefaultDisplay().getMetrics(mMetrics);

        final int windowWidth = getMeasuredWidth();
        final int windowHeight = getMeasuredHeight();

        final int width = mMetrics.widthPixels;
        final int height = mMetrics.heightPixels;
        // Example: a 1080x2000 screen and a 100x50 window give x from -100 to 1180 and y from -100
        // to 2050.
        mMoveLimitRect.set(
                -windowWidth, -windowHeight * 2, width + windowWidth, height + windowHeight);

        if (isFullscreen) {
            mPositionLimitRect.set(
                    -mOverMargin,
                    0,
                    width - windowWidth + mOverMargin,
                    height - windowHeight);
        } else {
            // Example: height 2000, status bar 60 and window 50 give a top y limit of 1890.
            mPositionLimitRect.set(
                    -mOverMargin,
                    0,
                    width - windowWidth + mOverMargin,
                    height - mStatusBarHeight - windowHeight);
        }

        // Example for case 0: width 1080 and window width 200 give x = 440, so the window is
        // centred, lifted mOverMargin from the bottom.
        switch (mPosition) {
            case 0:
                mParams.x = (width - windowWidth)/2;
                mParams.y = 0 + mOverMargin;
                break;
            case 1:
                mParams.x = 0 + mOverMargin;
                mParams.y = (height - windowHeight)/2;
                break;
            case 2:
                mParams.x = width - windowWidth - mOverMargin;
                mParams.y = (height - windowHeight)/2;
                break;
            default:
                break;
        }
        // Any failure of the window update, such as the view not being attached, is ignored here.
        try {
            mWindowManager.updateViewLayout(this, mParams);
        } catch (Exception e) {
        }
    }

    /**
     * Called from updateDisplay as updatePosition(wIcon, hIcon), so the first argument is the icon
     * width and the second the padded height. In case 0 the window is wIcon wide and hIcon tall.
     * In cases 1 and 2 the two sizes are swapped so the bar stands upright on a side edge. x or y
     * is centred from the current metrics.
     */
    private void updatePosition(int height, int width) {
        switch (mPosition) {
            case 0:
                mParams.width = height;
                mParams.height = width;
                mParams.x = (mMetrics.widthPixels - height) / 2;
                mParams.y = 0 + mOverMargin;
                break;
            case 1:
                mParams.width = width;
                mParams.height = height;
                mParams.x = 0 + mOverMargin;
                mParams.y = (mMetrics.heightPixels - height) / 2;
                break;
            case 2:
                mParams.width = width;
                mParams.height = height;
                mParams.x = mMetrics.widthPixels - width - mOverMargin;
                mParams.y = (mMetrics.heightPixels - height) / 2;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing update listeners stops a still-running slide from calling updateViewLayout on a
        // detached view.
        if (mMoveEdgeAnimator != null) {
            mMoveEdgeAnimator.removeAllUpdateListeners();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw coordinates are kept for every action so getXByTouch and getYByTouch can place the
        // window.
        mScreenTouchX = event.getRawX();
        mScreenTouchY = event.getRawY();

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mScreenTouchDownX = mScreenTouchX;
            mScreenTouchDownY = mScreenTouchY;
            mLocalTouchX = event.getX();
            mLocalTouchY = event.getY();
            mIsMoveAccept = false;
            mIsMoveAccepted = false;
            mIsLongPressed = false;
            // Any earlier pending long-press is dropped before the timer restarts for this
            // gesture.
            mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
            mLongPressHandler.sendEmptyMessageDelayed(LongPressHandler.LONG_PRESSED, LONG_PRESS_TIMEOUT);
            // The down time identifies the gesture; later events with another down time are
            // ignored below.
            mTouchDownTime = event.getDownTime();
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Once a hold has been reported, moves neither drag the window nor reach
            // mOnTouchListener.
            if (mIsLongPressed) {
                return true;
            }

            // The long-press timer is cancelled only on moves after the one that crossed the
            // threshold, because the flag is set further down.
            if (mIsMoveAccept) {
                mIsLongPressed = false;
                mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
            }

            if (mTouchDownTime != event.getDownTime()) {
                return true;
            }

            // Below the threshold on both axes, the move is only a tap jitter: nothing is reported
            // and the window stays put.
            final float moveThreshold = mMetrics.density * MOVE_THRESHOLD_DP;
            if (!mIsMoveAccept
                    && (Math.abs(mScreenTouchX - mScreenTouchDownX) < moveThreshold)
                    && (Math.abs(mScreenTouchY - mScreenTouchDownY) < moveThreshold)) {
                return true;
            }
            mIsMoveAccept = true;
            // onMoveAcceptedListener must be set before the first drag, because it is called
            // without a null check.
            if (!mIsMoveAccepted) {
                onMoveAcceptedListener.onMoveAccepted(event);
                mIsMoveAccepted = true;
            }
            // Only the target is stored; the handler's message loop moves the window toward it.
            mAnimationHandler.updateTouchPosition(getXByTouch(), getYByTouch());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The flag is copied before it is cleared, because it still decides below whether this
            // release counts as a click.
            boolean isLongPressed = mIsLongPressed;
            mIsLongPressed = false;
            mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
            if (mTouchDownTime != event.getDownTime()) {
                return true;
            }

            // A release that never dragged and never held is a tap: the view and each direct child
            // get performClick.
            if (!mIsMoveAccept && !isLongPressed) {
                this.performClick();
                final int childCount = this.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = this.getChildAt(i);
                    child.performClick();
                }
            }
        }

        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(this, event);
        }

        // Always returning true keeps the whole gesture in this view, whatever mOnTouchListener
        // does.
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding mid-gesture resets scale, stops both handlers' pending messages, and snaps a
        // dragged window to its edge without animation.
        if (visibility != View.VISIBLE) {
            cancelLongPress();
            setScale(SCALE_NORMAL);
            if (mIsMoveAccept) {
                moveToEdge(false);
            }
            mAnimationHandler.removeMessages(FloatingAnimationHandler.TYPE_FIRST);
            mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mOnTouchListener = l;
    }

    /**
     * Picks a goal from mMoveDirection and the current touch position, then delegates to moveTo,
     * which clamps and applies it. LEFT and RIGHT move x to the matching limit and keep y.
     */
    private void moveToEdge(boolean isAnimation) {
        final int curX = getXByTouch();
        final int curY = getYByTouch();

        int goal;

        Log.d("TEST", "t: " + mPositionLimitRect.top + " b: " + mPositionLimitRect.bottom);
        // Direction 0 chooses by band: near the upper limit, within one window height of the
        // bottom, then the right or left half of the screen. Orientation 2 moves x to the goal,
        // 3 and 4 move y.
        if (mMoveDirection == RecordingFloatingViewManager.MOVE_DIRECTION_DEFAULT) {
            if ((curY > (mPositionLimitRect.bottom - mParams.height))) {
                moveOrientation = 3;
                goal = mPositionLimitRect.bottom;
            } else if (curY < mParams.height) {
                moveOrientation = 4;
                goal = mPositionLimitRect.top;
            } else if(curX > ((mMetrics.widthPixels - getWidth())/2)){
                moveOrientation = 2;
                goal = mPositionLimitRect.right;
            } else {
                moveOrientation = 2;
                goal = mPositionLimitRect.left;
            }
            // For orientation 2 the goal replaces x; for 3 and 4 it replaces y, and the other axis
            // stays where it was dropped.
            moveTo(curX, curY, moveOrientation == 2 ? goal : curX, moveOrientation == 2 ? curY : goal, isAnimation);
            return;
        } else if (mMoveDirection == RecordingFloatingViewManager.MOVE_DIRECTION_LEFT) {
            goal = mPositionLimitRect.left;
        } else if (mMoveDirection == RecordingFloatingViewManager.MOVE_DIRECTION_RIGHT) {
            goal = mPositionLimitRect.right;
        } else {
            // Any other direction keeps the window where it was dropped.
            moveTo(curX, curY, curX, curY, isAnimation);
            return;
        }

        moveTo(curX, curY, goal, curY, isAnimation);
    }

    /**
     * Clamps the goal into mPositionLimitRect, then either slides one axis over 100 ms with a
     * linear interpolator or sets both at once. Either way, the touch state is cleared afterwards.
     */
    private void moveTo(int curX, int curY, int goalX, int goalY, boolean isAnimation) {
        Log.d("TEST", "Move: + " + moveOrientation + " Cur: " + curX + " " + curY + " Goal: " + goalX + " " + goalY);

        // Example: with width 1080, window 100 and mOverMargin -20, the right limit is 960, so a
        // goal of 1000 becomes 960.
        int limitGoalX = Math.min(Math.max(mPositionLimitRect.left, goalX), mPositionLimitRect.right);
        int limitGoalY = Math.min(Math.max(mPositionLimitRect.top, goalY), mPositionLimitRect.bottom);

        if (isAnimation) {
            final ValueAnimator.AnimatorUpdateListener listener;
            // A vertical dock snaps x at once and animates only y; otherwise y is snapped and x
            // animates.
            if (moveOrientation == 3 || moveOrientation == 4) {
                mParams.x = limitGoalX;
                mMoveEdgeAnimator = ValueAnimator.ofInt(curY, limitGoalY);
                listener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // set animated gravity position
                        mParams.y = (Integer) animation.getAnimatedValue();
                        try {
                            mWindowManager.updateViewLayout(FloatingView.this, mParams);
                        } catch (IllegalArgumentException e) {
                            // ignore error
                        }
                    }
                };
            } else {
                mParams.y = limitGoalY;
                mMoveEdgeAnimator = ValueAnimator.ofInt(curX, limitGoalX);
                listener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // set animated gravity position
                        mParams.x = (Integer) animation.getAnimatedValue();
                        try {
                            mWindowManager.updateViewLayout(FloatingView.this, mParams);
                        } catch (IllegalArgumentException e) {
                            // ignore error
                        }
                    }
                };
            }
            mMoveEdgeAnimator.addUpdateListener(listener);
            mMoveEdgeAnimator.setDuration(MOVE_TO_EDGE_DURATION);
            mMoveEdgeAnimator.setInterpolator(mMoveEdgeInterpolator);
            mMoveEdgeAnimator.start();
            mMoveEdgeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the slide ends, the delayed alpha update is scheduled.
                    applyAlpha();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        } else {
            // The window update is skipped when the clamped goal equals the current position.
            if (mParams.x != limitGoalX || mParams.y != limitGoalY) {
                mParams.x = limitGoalX;
                mParams.y = limitGoalY;
                mWindowManager.updateViewLayout(this, mParams);
            }
        }

        // Touch state is reset until the next touch-down records it, and the next gesture must
        // cross the threshold again.
        mLocalTouchX = 0;
        mLocalTouchY = 0;
        mScreenTouchDownX = 0;
        mScreenTouchDownY = 0;
        mIsMoveAccept = false;
    }


    /**
     * Opening adds the window with the current mParams and schedules the alpha update; closing
     * removes it. Failures, such as adding a window twice, are only logged.
     */
    public void setVisible(boolean open) {
        if (open) {
            setScale(SCALE_NORMAL);
            try {
                mWindowManager.addView(this, mParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            applyAlpha();
        } else {
            setScale(SCALE_NORMAL);
            try {
                mWindowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A reference is dropped only when its animator was started; an unstarted animator stays
     * assigned.
     */
    private void cancelAnimation() {
        if (mMoveEdgeAnimator != null) {
            if (mMoveEdgeAnimator.isStarted()) {
                mMoveEdgeAnimator.cancel();
                mMoveEdgeAnimator = null;
            }
        }
    }

    public void setScale(float scale) {
        // On KitKat and older, each child is scaled instead of the view itself.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    void setDraggable(boolean isDraggable) {
        mIsDraggable = isDraggable;
    }

    public void setShape(float shape) {
        mShape = shape;
    }

    float getShape() {
        return mShape;
    }

    void setOverMargin(int overMargin) {
        mOverMargin = overMargin;
    }

    /**
     * Once any initial coordinate differs from the sentinels, direction is forced to NONE. The
     * fields start at 0, so a direction applies only after setInitCoords(DEFAULT_X, DEFAULT_Y).
     */
    public void setMoveDirection(int direction) {
        if (mInitX != DEFAULT_X || mInitY != DEFAULT_Y) {
            mMoveDirection = RecordingFloatingViewManager.MOVE_DIRECTION_NONE;
        } else {
            mMoveDirection = direction;
        }
    }


    public void setInitCoords(int x, int y) {
        mInitX = x;
        mInitY = y;
    }


    /**
     * Builds the window's rectangle from the touch-based position, in the same bottom-based y as
     * mParams.
     */
    void getWindowDrawingRect(Rect outRect) {
        final int x = getXByTouch();
        final int y = getYByTouch();
        outRect.set(x, y, x + getWidth(), y + getHeight());
    }

    @Override
    public void getDrawingRect(Rect outRect) {
        // The base rectangle is computed and then fully replaced by the window-position rectangle.
        super.getDrawingRect(outRect);
        final int x = getXByTouch();
        final int y = getYByTouch();
        outRect.set(x, y, x + getWidth(), y + getHeight());
    }


    void setmOverMargin(int mOverMargin) {
        this.mOverMargin = mOverMargin;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }


    /**
     * Left edge of the window: raw touch x minus the grab offset.
     */
    private int getXByTouch() {
        return (int) (mScreenTouchX - mLocalTouchX);
    }


    /**
     * Example: screen height 2000, raw y 1500, local y 20 and view height 100 put the view bottom
     * at 1580, so y = 420 from the bottom.
     */
    private int getYByTouch() {
        return (int) (mMetrics.heightPixels - (mScreenTouchY - mLocalTouchY + getHeight()));
    }


    /**
     * Switching back to NORMAL restarts the ease from the current window position toward the
     * touch.
     */
    void setNormal() {
        mAnimationHandler.setState(STATE_NORMAL);
        mAnimationHandler.updateTouchPosition(getXByTouch(), getYByTouch());
    }


    /**
     * The target is a centre point; the handler subtracts half the view size from it.
     */
    void setIntersecting(int targetX, int targetY) {
        mAnimationHandler.setState(STATE_INTERSECTING);
        mAnimationHandler.updateTargetPosition(targetX, targetY);
    }


    /**
     * FINISHING makes the tick loop stop rescheduling, and hiding the view clears its queued
     * messages.
     */
    public void setFinishing() {
        mAnimationHandler.setState(STATE_FINISHING);
        setVisibility(View.GONE);
    }


    public int getState() {
        return mAnimationHandler.getState();
    }

    public void applyAlpha() {
        // Repeated calls restart the 500 ms delay, so alpha changes only after the last call.
        alphaHandler.removeCallbacks(alphaRunnable);
        alphaHandler.postDelayed(alphaRunnable, 500);
    }

    /**
     * Only mParams changes here; the new alpha shows at the next window update.
     */
    public void clearAlpha() {
        Log.d("TEST", "Clear alpha");
        mParams.alpha = ALPHA_DEFAULT;
        alphaHandler.removeCallbacks(alphaRunnable);
    }

    /**
     * setPopup must have been called first, since mMainPopup is used without a null check.
     */
    public boolean isOpen(){
        return mMainPopup.isShowing();
    }

    /**
     * When the popup closes, the window is added back and re-anchored from fresh metrics.
     */
    public void closePopup(){
        setVisible(true);
        updateViewLayout(false);
    }

    public void openPopup(){
        setVisible(false);

    }

    /**
     * Applies user settings given as percents: the window size comes from the base dimens, the
     * offset from mOverMargin, and the anchor from pos. It then pushes the layout.
     */
    public void updateDisplay(int width, int height, int margin, int alpha, int pos) {

        // alpha, width, height and margin arrive as percents: alpha 80 gives 0.8, and width 50
        // halves the base icon width.
        mParams.alpha = (float) alpha / 100;

        int hIconControlCenter = (int) (getResources().getDimension(R.dimen.chathead_size_h) * ((float) height / 100));
        // The window is made taller by twice the padding margin, and mOverMargin starts at minus
        // that margin, so an anchored x or y pushes the window one margin past the edge. Example: a
        // 10 dp margin at density 2 gives 40 px extra height and mOverMargin -20. The stored margin,
        // a percent of the base icon height, then lifts the bar off the edge.
        int overHeight = Utils.dp2px(mContext, mContext.getResources().getInteger(R.integer.floating_view_margin_dp) * 2);
        int hIcon = hIconControlCenter + overHeight;
        int wIcon = (int) (getResources().getDimension(R.dimen.chathead_size_w) * ((float) width / 100));
        mOverMargin = (int) (getResources().getDimension(R.dimen.chathead_size_h) * ((float) margin / 100))
                - Utils.dp2px(mContext, mContext.getResources().getInteger(R.integer.floating_view_margin_dp));
        mPosition = pos;
        // Arguments go as width then height; updatePosition swaps them for the side anchors.
        updatePosition(wIcon, hIcon);

        try {
            mWindowManager.updateViewLayout(this, mParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives window movement with self-posted messages. what carries a caller code, and arg1 says
     * whether the tick restarts from the current position (ANIMATION_IN_TOUCH) or continues
     * (TYPE_UPDATE). The WeakReference lets the view be collected while messages are queued.
     */
    static class FloatingAnimationHandler extends Handler {

        private static final long CAPTURE_DURATION_MILLIS = 300;
        private static final long ANIMATION_REFRESH_TIME_MILLIS = 17;

        private final WeakReference<FloatingView> mFloatingView;
        private int mStartedCode = 0;

        private static final int ANIMATION_NONE = 0;
        private static final int ANIMATION_IN_TOUCH = 1;

        private long mStartTime;
        private float mTouchPositionX;
        private float mTouchPositionY;
        private float mStartX;
        private float mStartY;
        private float mTargetPositionX;
        private float mTargetPositionY;
        private int mState = STATE_NORMAL;
        private boolean mIsChangeState;


        FloatingAnimationHandler(FloatingView floatingView) {
            mFloatingView = new WeakReference<>(floatingView);
        }


        @Override
        public void handleMessage(Message msg) {
            final FloatingView floatingView = mFloatingView.get();
            if (floatingView == null) {
                removeMessages(ANIMATION_IN_TOUCH);
                return;
            }

            final int startedCode = msg.what;
            final int animationType = msg.arg1;

            final WindowManager.LayoutParams params = floatingView.mParams;
            final WindowManager windowManager = floatingView.mWindowManager;

            // A state change restarts a 300 ms ease from now. A touch message leaves mStartTime at
            // 0, so the rate is 1 and the window jumps straight to the touch.
            if (mIsChangeState || animationType == ANIMATION_IN_TOUCH) {
                mStartTime = mIsChangeState ? SystemClock.uptimeMillis() : 0;
                mStartX = params.x;
                mStartY = params.y;
                mStartedCode = startedCode;
                mIsChangeState = false;
            }

            final long currentPassed = SystemClock.uptimeMillis() - mStartTime;

            // The rate grows from 0 to 1 over CAPTURE_DURATION_MILLIS and then stays at 1.
            final float rate = Math.min(currentPassed / (float) CAPTURE_DURATION_MILLIS, 1.0f);
            if (mState == STATE_NORMAL) {
                final float captureRate = calcAnimationPosition(rate);
                final Rect limitRect = floatingView.mMoveLimitRect;
                // The touch target is clamped to the loose drag bounds, not to the snapping
                // limits.
                final float touchX = Math.min(Math.max(limitRect.left, (int) mTouchPositionX), limitRect.right);
                final float touchY = Math.min(Math.max(limitRect.top, (int) mTouchPositionY), limitRect.bottom);
                params.x = (int) (mStartX + (touchX - mStartX) * captureRate);
                params.y = (int) (mStartY + (touchY - mStartY) * captureRate);

                try {
                    windowManager.updateViewLayout(floatingView, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each NORMAL or INTERSECTING tick queues the next one 17 ms later as TYPE_UPDATE;
                // in FINISHING none is queued, so the loop ends.
                sendMessageAtTime(newMessage(startedCode, TYPE_UPDATE), SystemClock.uptimeMillis() + ANIMATION_REFRESH_TIME_MILLIS);
            } else if (mState == STATE_INTERSECTING) {
                final float captureRate = calcAnimationPosition(rate);
                // Example: a target of (500, 400) and a 100x50 view give a top-left goal of (450,
                // 375).
                final float newTargetPositionX = mTargetPositionX - (floatingView.getWidth() / 2);
                final float newTargetPositionY = mTargetPositionY - (floatingView.getHeight() / 2);
                params.x = (int) (mStartX + (newTargetPositionX - mStartX) * captureRate);
                params.y = (int) (mStartY + (newTargetPositionY - mStartY) * captureRate);

                try {
                    windowManager.updateViewLayout(floatingView, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendMessageAtTime(newMessage(startedCode, TYPE_UPDATE), SystemClock.uptimeMillis() + ANIMATION_REFRESH_TIME_MILLIS);
            }
        }

        /**
         * Maps elapsed rate to a progress that overshoots and settles. At rate 0 the sine gives 0.
         * At rate 0.4 both branches give about 1.098. At rate 1 the two squared terms cancel to
         * exactly 1.0.
         */
        private static float calcAnimationPosition(float rate) {
            final double tmp;
            final double captureRate;
            if (rate <= 0.4d) {
                tmp = Math.sin(rate * 8.0564 - Math.PI / 2);
                captureRate = 0.55 * tmp + 0.55;
            } else {
                tmp = Math.pow((rate * 0.417 - 0.341), 2);
                captureRate = 4 * tmp - 4 * Math.pow(0.417 - 0.341, 2) + 1.0;
            }
            return (float) captureRate;
        }



        /**
         * Queues a tick that restarts from the current position after the delay.
         */
        void sendAnimationMessageDelayed(int what, long delayUptimeMillis) {
            Message msg = newMessage(what, ANIMATION_IN_TOUCH);
            sendMessageAtTime(msg, SystemClock.uptimeMillis() + delayUptimeMillis);
        }



        void sendAnimationMessage(int what) {
            Message msg = newMessage(what, ANIMATION_IN_TOUCH);
            sendMessage(msg);
        }

        private static Message newMessage(int what, int type) {
            final Message message = Message.obtain();
            message.what = what;
            message.arg1 = type;
            return message;
        }


        void updateTouchPosition(float touchPositionX, float touchPositionY) {
            mTouchPositionX = touchPositionX;
            mTouchPositionY = touchPositionY;
        }


        void updateTargetPosition(float targetPositionX, float targetPositionY) {
            mTargetPositionX = targetPositionX;
            mTargetPositionY = targetPositionY;
        }


        /**
         * Only a real change flags a restart, so setting the same state again keeps the ease in
         * progress.
         */
        void setState(int state) {
            if (mState != state) {
                mIsChangeState = true;
            }
            mState = state;
        }


        int getState() {
            return mState;
        }

        private static final int TYPE_FIRST = 1;
        private static final int TYPE_UPDATE = 2;

    }

    /**
     * Posted on touch-down with LONG_PRESS_TIMEOUT and removed by release, cancel, further
     * dragging or hiding, so it runs only for a finger held long enough.
     */
    static class LongPressHandler extends Handler {

        private static final int LONG_PRESSED = 0;

        private WeakReference<FloatingView> mFloatingView;

        LongPressHandler(FloatingView floatingView) {
            mFloatingView = new WeakReference<>(floatingView);
        }

        @Override
        public void handleMessage(Message msg) {

            final FloatingView floatingView = mFloatingView.get();
            if (floatingView == null) {
                removeMessages(LONG_PRESSED);
                return;
            }

            // Marking the gesture as moved keeps the coming release from counting as a click;
            // onLongPressListener must be set.
            floatingView.mIsMoveAccept = true;
            floatingView.onLongPressListener.onLongPress(floatingView);
        }
    }


    /**
     * imageSetting is not assigned in this class and must be set before this call.
     */
    public void setSettingButtonBackground(Drawable drawable) {
        imageSetting.setBackground(drawable);
    }

    public void setPopup(Dialog popup) {
        mMainPopup = popup;
    }

    /**
     * Schedules the alpha update, then, unless the popup is showing, removes the window and drops
     * queued animation ticks. Setting mIsLongPressed makes later moves of the current gesture
     * ignored.
     */
    public void hidenIconToNotification() {
        applyAlpha();

        if (isOpen()) {
            return;
        }
        mIsLongPressed = true;
        try {
            mWindowManager.removeView(FloatingView.this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (mAnimationHandler != null) {
            mAnimationHandler.removeMessages(FloatingAnimationHandler.TYPE_FIRST);
        }
    }

    public void setIsLongPressed(boolean isLongPressed) {
        mIsLongPressed = isLongPressed;
    }

}
