package com.calrinia.iosphonex.util;

import android.content.Context;

/**
 * Screen measurements.
 */
public class ScreenUtil {

    /**
     * The platform's status bar height in pixels, or 0 when the platform defines none.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
