/*
 * Feeds a view's touch events to a GestureDetector whose private listener sorts each fling into a
 * swipe up, down, left or right and passes scrolls through. The public on... methods are empty
 * hooks for subclasses to override, and onTouch returns whatever the detector reports.
 */
package com.calrinia.iosphonex.datamodel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        // The inner listener calls this object's hooks, so overrides in a subclass take effect.
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    public void onTouchDown() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void onSwipeScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Both thresholds apply to either axis, as a distance in pixels and as a velocity in
         * pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 60;
        private static final int SWIPE_VELOCITY_THRESHOLD = 60;

        @Override
        public boolean onDown(MotionEvent e) {
            onTouchDown();
            // Returning false leaves the down event unclaimed by this listener, but the hook still
            // runs.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The longer axis decides: dx=200 and dy=-70 (both past 60 px at enough speed) is
                // onSwipeRight.
                if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a zero or negative diffY counts as an upward
                    // swipe.
                    if (diffY <= 0) {
                        onSwipeTop();
                    } else {
                        onSwipeBottom();
                    }
                } else if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    // Equal axes, short moves and slow flings all end here and report the fling as
                    // unhandled.
                    return false;
                }
                result = true;

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            onSwipeScroll(e1, e2, distanceX, distanceY);
            // The base implementation returns false, so scrolls are passed on to the hook but
            // never claimed.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
