/*
 * Applies the typeface from Utils.getTypefaceRobotoMedium when the view is inflated; only the
 * two-argument constructor exists.
 */
package com.calrinia.iosphonex.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calrinia.iosphonex.util.Utils;

/**
 * TextView in the Roboto Medium font.
 */
public class TvRobotoMedium extends TextView {

    public TvRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Utils.getTypefaceRobotoMedium(context));
    }
}
