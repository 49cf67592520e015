/*
 * An ImageView whose height always follows its measured width at a 1050:600 ratio, replacing
 * whatever height the parent offered.
 */
package com.calrinia.iosphonex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CCImageView extends ImageView {
    public CCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Multiplies before dividing, so truncation happens once: a width of 350 gives
        // 350*600/1050 = 200.
        int height = width*600/1050;
        setMeasuredDimension(width, height);
    }
}
