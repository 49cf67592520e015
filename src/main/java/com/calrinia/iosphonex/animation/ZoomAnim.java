/*
 * Scales a view uniformly between full size and nothing. Each method hands two float property
 * animators, one per axis, to a BaseCreative, attaches the caller's listener and duration to it,
 * and starts them together so both axes move in step.
 */
package com.calrinia.iosphonex.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.calrinia.iosphonex.animation.base.BaseCreative;
import com.calrinia.iosphonex.animation.base.BaseObjectAnimator;

public class ZoomAnim {
	public static void playZoomOut(View target, long duration,
			Animator.AnimatorListener listener) {
		BaseCreative creative = new BaseCreative();
		creative.addAnimator(ObjectAnimator.ofFloat(target,
				BaseObjectAnimator.SCALE_X, new float[] { 1f, 0f }));
		creative.addAnimator(ObjectAnimator.ofFloat(target,
				BaseObjectAnimator.SCALE_Y, new float[] { 1f, 0f }));
		// The listener and duration are given to the BaseCreative as a whole, not to each
		// animator.
		creative.addListener(listener);
		creative.setDuration(duration);
		creative.startAnimationTogether();
	}

	public static void playZoomIn(View target, long duration,
			Animator.AnimatorListener listener) {
		BaseCreative creative = new BaseCreative();
		creative.addAnimator(ObjectAnimator.ofFloat(target,
				BaseObjectAnimator.SCALE_X, new float[] { 0f, 1f }));
		creative.addAnimator(ObjectAnimator.ofFloat(target,
				BaseObjectAnimator.SCALE_Y, new float[] { 0f, 1f }));
		creative.addListener(listener);
		creative.setDuration(duration);
		creative.startAnimationTogether();
	}
}
