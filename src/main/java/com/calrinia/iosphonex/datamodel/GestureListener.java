/*
 * Turns raw clicks on a FloatingView into single or double clicks. The first click arms a 200 ms
 * timer, and a second click before the timer fires resets the count and reports a double click
 * instead.
 */
package com.calrinia.iosphonex.datamodel;

import android.os.Handler;
import android.view.View;

import com.calrinia.iosphonex.xhomebarview.floatingview.FloatingView;

public abstract class GestureListener implements View.OnClickListener {
    private int clickCount;

    @Override
    public void onClick(final View view) {
        this.clickCount += 1;
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // A double click has already set the count back to zero, so the pending timer then
                // does nothing.
                if (clickCount != 0) {
                    clickCount = 0;
                    onViewClick((FloatingView) view);
                }
            }
        };
        if (this.clickCount == 1) {
            handler.postDelayed(r, 200);
        } else if (this.clickCount == 2) {
            this.clickCount = 0;
            onViewDoubleClick((FloatingView) view);
        }
    }

    public abstract void onViewClick(FloatingView view);

    public abstract void onViewDoubleClick(FloatingView view);
}
