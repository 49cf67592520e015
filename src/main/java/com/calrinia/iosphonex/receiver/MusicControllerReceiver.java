/*
 * Turns music broadcasts into track and artist values on the ControlCenterService's track item and
 * redraws the control-center text when that view is showing. Each value is read from lowercase
 * extra keys first, then from uppercase alternates, then from fallbacks. Below API 21 it also
 * copies the service's playing state into the track item 200 ms later.
 */
package com.calrinia.iosphonex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.service.ControlCenterService;

public class MusicControllerReceiver extends BroadcastReceiver {


      private ControlCenterService xhomeBarService;

      public MusicControllerReceiver(ControlCenterService xhomeBarService) {
          this.xhomeBarService = xhomeBarService;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
          // Extras and the action are read next, so a null intent stops here.
          if (intent == null) {
              return;
          }
          Log.d("TEST", "MusicControllerReceiver onReceive :" + intent.getAction());
          Bundle bundle = intent.getExtras();
          if (bundle != null) {
              try {
                  String artist = bundle.getString("artist");
                  String track = bundle.getString("track");
                  Log.d("TEST", track + " " + artist);
                  // Alternate keys are tried only when the first key gave null or an empty string.
                  if (TextUtils.isEmpty(track)) {
                      track = bundle.getString("TRACK_NAME");
                  }
                  if (TextUtils.isEmpty(artist)) {
                      artist = bundle.getString("ARTIST_NAME");
                  }
                  // no track name anywhere: fall back to the stored music app name
                  if (TextUtils.isEmpty(track) && TextUtils.isEmpty(xhomeBarService.getTrackItem().getTrackName())) {
                      track = AppPreferencesUtils.getInstance(context).getString("music_app_name", "");
                      // Covers a null or empty stored name: with no track in the broadcast, no
                      // stored track name and no saved app name, the track becomes "UNKNOWN".
                      if(track == null || track.equals("")) {
                          track = "UNKNOWN";
                      }
                  }
                  // Empty here only when the item already has a name, so that earlier name is
                  // kept.
                  if (!TextUtils.isEmpty(track)) {
                      xhomeBarService.getTrackItem().setTrackName(track.toString());
                  }
                  // The artist is always overwritten, so a broadcast without one replaces the
                  // previous artist with "Unknown".
                  if (TextUtils.isEmpty(artist)) {
                      artist = "Unknown";
                  }
                  xhomeBarService.getTrackItem().setTrackArtis(artist.toString());
                  if (xhomeBarService.getControlCenterView() != null && xhomeBarService.getControlCenterView().isShowing()) {
                      xhomeBarService.getControlCenterView().updateMusicText();
                  }
                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                      // Handler() binds to the calling thread's looper, which for onReceive is the
                      // main thread, so the delayed update runs there.
                      new Handler().postDelayed(new Runnable() {
                          public void run() {
                              xhomeBarService.getTrackItem().setPlaying(xhomeBarService.isMusicPlaying());
                              if (xhomeBarService.getControlCenterView() != null && xhomeBarService.getControlCenterView().isShowing()) {
                                  xhomeBarService.getControlCenterView().updatePlayingState();
                              }
                          }
                      }, 200);
                  }
              } catch (Exception e) {
                  // Any failure is only logged, and values written before the throw stay on the
                  // track item.
                  e.printStackTrace();
              }
          }
      }
}
