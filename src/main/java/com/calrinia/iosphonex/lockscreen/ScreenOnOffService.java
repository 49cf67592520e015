/*
 * Hosts the one ScreenOnOffReceiver for as long as the service lives. It registers the receiver in
 * onCreate and unregisters it in onDestroy, both through newInstance, so the same object is passed
 * each time.
 */
package com.calrinia.iosphonex.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps the ScreenOnOffReceiver registered for screen on and off while it runs.
 */
public class ScreenOnOffService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    // The service is only started, never bound.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    registerReceiver(ScreenOnOffReceiver.newInstance(), filter);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY has the system recreate a killed service, which runs onCreate and registers the
    // receiver again.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(ScreenOnOffReceiver.newInstance());
  }
}
