package com.calrinia.iosphonex.screenrecording.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.screenrecording.Const;
import com.calrinia.iosphonex.xhomebarview.floatingview.FloatingView;

/**
 * The floating record/stop control. It is the bar's FloatingView (window, drag and tap handling)
 * holding layout_floating_controls, and reports taps on iv_start_stop and iv_close.
 */
public class RecordingFloatingView extends FloatingView {

    public interface OnItemClickListener {
        void onRecordClick(RecordingFloatingView view);

        void onCloseClick(RecordingFloatingView view);
    }

    private OnItemClickListener mOnItemClickListener;
    private Const.RecordingState mRecordingState = Const.RecordingState.STOPPED;
    private float mTouchDownX;
    private float mTouchDownY;

    public RecordingFloatingView(Context context) {
        super(context);
        // The window takes the size of the controls rather than the bar's size.
        getWindowLayoutParams().width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindowLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FloatingView calls both listeners on a long press and a drag; the control does nothing
        // more on either.
        setOnLongPressListener(new OnLongPressListener() {
            @Override
            public void onLongPress(FloatingView floatingView) {
            }
        });
        setOnMoveAcceptedListener(new OnMoveAcceptedListener() {
            @Override
            public void onMoveAccepted(MotionEvent event) {
            }
        });
        // FloatingView keeps touches from its children and clicks itself on a tap, so the tap is
        // handed to the control under the point where the finger went down.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener == null)
                    return;
                if (isTouched(findViewById(R.id.iv_start_stop))) {
                    mOnItemClickListener.onRecordClick(RecordingFloatingView.this);
                } else if (isTouched(findViewById(R.id.iv_close))) {
                    mOnItemClickListener.onCloseClick(RecordingFloatingView.this);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchDownX = event.getX();
            mTouchDownY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isTouched(View child) {
        if (child == null || !child.isShown())
            return false;
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(child, rect);
        return rect.contains((int) mTouchDownX, (int) mTouchDownY);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setRecordingState(Const.RecordingState recordingState) {
        mRecordingState = recordingState;
    }
}
