/*
 * Static helpers that build a Toast with Toast.makeText and show it at once; the two-argument
 * showToast passes LENGTH_SHORT to the three-argument form.
 */
package com.calrinia.iosphonex.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToastCenter(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Gravity.CENTER with zero x and y offsets puts the toast in the middle of the screen
        // instead of its default spot.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
