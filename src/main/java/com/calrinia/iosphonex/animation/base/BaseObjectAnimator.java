/*
 * Property names that ObjectAnimator resolves to View's scale setters.
 */
package com.calrinia.iosphonex.animation.base;

/**
 * Property names for ObjectAnimator.
 */
public class BaseObjectAnimator {
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";
}
