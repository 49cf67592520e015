/*
 * Static helpers that set the window transition for the activity just started or finished, each
 * calling overridePendingTransition with an enter and an exit animation resource; the pair takes
 * effect only when called right after startActivity or finish.
 */
package com.calrinia.iosphonex.animation;

import android.app.Activity;

import com.calrinia.iosphonex.R;

public class ActivityAnim {
	public static void slideIn(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in, R.anim.notrans_activity);
	}
	public static void slideOut(Activity activity){
		// Passing 0 as the enter resource leaves the incoming activity unanimated, so only the
		// outgoing one slides away.
		activity.overridePendingTransition(0, R.anim.slide_out);
	}
	
	public static void fadeIn(Activity activity) {
		activity.overridePendingTransition(R.anim.enter_activity_in, R.anim.exit_activity);
	}
	public static void fadeOut(Activity activity){
		activity.overridePendingTransition(0, R.anim.enter_activity_out);
	}
	
	public static void scaleOut(Activity activity){
		activity.overridePendingTransition(R.anim.notrans_activity, R.anim.activity_scale_out);
	}
	
	public static void startInBottom(Activity activity){
		activity.overridePendingTransition(0,R.anim.cc_slide_bottom_out);
	}
}
