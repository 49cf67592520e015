package com.calrinia.iosphonex.xhomebarview.floatingview;

/**
 * Told when a floating view has finished and its window may go.
 */
public interface FloatingViewListener {

    void onFinishFloatingView();
}
