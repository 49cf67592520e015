/*
 * A CheckBox that shows one of two tinted drawables depending on its checked state. Every
 * constructor calls initView, which loads and tints both drawables and then forces the box
 * unchecked, so it starts with the outline icon. The setChecked override keeps the drawable in
 * step with every later state change.
 */
package com.calrinia.iosphonex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.calrinia.iosphonex.R;

public class ExtendCheckBox extends CheckBox {

    private Drawable cbDrawableOn;
    private Drawable cbDrawableOff;

    public ExtendCheckBox(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public ExtendCheckBox(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ExtendCheckBox(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public ExtendCheckBox(Context context){
        super(context);
        initView(context);
    }

    private void initView(Context context){
        cbDrawableOn = ContextCompat.getDrawable(context,R.drawable.ic_check_box_white_24dp);
        cbDrawableOff = ContextCompat.getDrawable(context,R.drawable.ic_check_box_outline_blank_white_24dp);

        // SRC_ATOP recolours only the icon's opaque pixels, giving the checked and unchecked icons
        // their own colours.
        cbDrawableOn.setColorFilter(getResources().getColor(R.color.check_box_color_checked), PorterDuff.Mode.SRC_ATOP);
        cbDrawableOff.setColorFilter(getResources().getColor(R.color.check_box_color), PorterDuff.Mode.SRC_ATOP);
        setButtonDrawable(cbDrawableOn);
        setChecked(false);

    }

    @Override
    public void setChecked(boolean checked) {
        if(checked){
            setButtonDrawable(cbDrawableOn);
        }else {
            setButtonDrawable(cbDrawableOff);
        }
        // The drawable is swapped before super.setChecked, so it already matches the new state
        // when the base class handles the change.
        super.setChecked(checked);
    }
}
