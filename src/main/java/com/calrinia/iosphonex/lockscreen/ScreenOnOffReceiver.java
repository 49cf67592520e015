package com.calrinia.iosphonex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrinia.iosphonex.database.AppPreferencesUtils;

/**
 * Opens the lock screen when the screen goes off and the lock screen switch is on.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {
  private static ScreenOnOffReceiver instance;

  /**
   * Always the same instance, so the services that register it can unregister it.
   */
  public static ScreenOnOffReceiver newInstance() {
    if (instance == null) {
      instance = new ScreenOnOffReceiver();
    }
    return instance;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && AppPreferencesUtils.isScreenLock(context)) {
      Intent lockIntent = new Intent(context, LockScreenActivity.class);
      lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(lockIntent);
    }
  }
}
