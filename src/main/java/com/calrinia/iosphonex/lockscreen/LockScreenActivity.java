/*
 * Shows a lock page above the keyguard with the clock, date, battery level, temperature and
 * voltage, and finishes when the user swipes to an empty first page. A two-page ViewPager reuses
 * two views inflated once: an empty page at index 0 and the lock view at index 1. The pager is
 * moved to page 1 at start, so a swipe back to page 0 triggers unlockScreen. The inner Broadcast
 * receiver refreshes the lock view's text on battery and time broadcasts. It is created inside
 * initView through setStatusBar, so initView must run before registerReceiver in onCreate;
 * onDestroy unregisters it.
 */
package com.calrinia.iosphonex.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.database.SharedPreferenceUtils;
import com.calrinia.iosphonex.view.textview.TvRobotoMedium;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LockScreenActivity extends FragmentActivity implements View.OnClickListener {

  public static boolean isfirst = true;
  public static boolean isCall;
  /**
   * Static, so shared by every instance; BroadcastCall clears it on its first broadcast.
   */
  public static boolean isNotFirst = true;
  private static RelativeLayout layout;

  private TextView batteryTemp;
  private TextView batteryVol;
  Broadcast broadcast;
  private TvRobotoMedium tvDate;
  private TextView tvState1;
  private TextView tvState2;
  private TextView tvState3;

  private TextView tvTime, tvBattery;

  private ViewPager viewPager;
  private View vPassCode;
  private View vLock;
  private SharedPreferences sharedPreferences;
  private WindowManager.LayoutParams wmParams;

  int index = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LockScreenActivity.this);
    // FLAG_SHOW_WHEN_LOCKED lets this window appear on top of the keyguard.
    getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    setContentView(R.layout.activity_lockscreen);
    LayoutInflater inflater = (LayoutInflater) this
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    viewPager = findViewById(R.id.view_pager);
    viewPager.setAdapter(new MyPagerAdapter(this));
    // Posted so the page change runs after the pager is attached and laid out; starting on page 1
    // keeps the unlock page 0 off screen at launch.
    viewPager.post(new Runnable() {
      @Override
      public void run() {
        viewPager.setCurrentItem(1, false);
      }
    });

    // Both views are inflated without a parent because the adapter adds them to the pager itself;
    // they must exist before initView reads vLock and before the pager first instantiates its
    // pages.
    vPassCode = inflater.inflate(R.layout.none, null, false);
    vLock = inflater.inflate(R.layout.fragment_lockscreen, null, false);
    // Must run before setTime, which writes tvTime and tvDate, and before registerReceiver,
    // because setStatusBar creates the broadcast receiver.
    initView();
    setShimmer();
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      boolean start = false;

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // swiping to the empty first page unlocks the screen
        if (position == 0) {
          unlockScreen();
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    // Fills the clock at once; ACTION_TIME_TICK only arrives at the next minute boundary.
    setTime();

    IntentFilter intentFilter = new IntentFilter();
    // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
    // state right away and the battery fields fill without waiting for a change.
    intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    intentFilter.addAction(Intent.ACTION_TIME_TICK);
    intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
    intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    registerReceiver(broadcast, intentFilter);

  }

  private void initView() {
    tvDate = vLock.findViewById(R.id.fragment_lockscreen_tvDate);
    tvTime = vLock.findViewById(R.id.fragment_lockscreen_tvTime);
    tvBattery = vLock.findViewById(R.id.fragment_lockscreen_tvBattery);
    batteryTemp = vLock.findViewById(R.id.tvTemp);
    batteryVol = vLock.findViewById(R.id.tvVol);
    View meun = vLock.findViewById(R.id.fragment_lockscreen_bt_setting_container);
    meun.setOnClickListener(this);

    setStatusBar();

    LinearLayout linearLayout = vLock.findViewById(R.id.native_ads_container);
    tvBattery.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The listener removes itself, so its body runs only for the first layout pass.
        tvBattery.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int[] location = new int[2];
        tvBattery.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
          DisplayMetrics displayMetrics = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
          int height = displayMetrics.heightPixels;
      }
    });
    boolean isPression = SharedPreferenceUtils.getInstance(this).getBoolean("is_premium", false);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    try {
      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
      // the catch ignores any such failure during teardown.
      unregisterReceiver(broadcast);
    } catch (Exception e) {
    }
  }

  public void unlockScreen() {
    // Finishing the activity removes the lock page and shows whatever lies beneath it.
    finish();
  }

  public void setStatusBar() {
    broadcast = new Broadcast();
  }

  public void setTime() {
    // "HH:mm" is 24-hour with zero padding, so 9:05 PM shows as 21:05.
    tvTime.setText(DateFormat.format("HH:mm", Calendar.getInstance().getTime()));
    // The pattern gives a short day name, the day of month without padding and the full month
    // name, in the default locale.
    @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMMM");
    tvDate.setText(simpleDateFormat.format(new Date()));
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.fragment_lockscreen_bt_setting_container) {
      startActivity(new Intent(this, SettingLockScreenActivity.class));
    }
  }


  /**
   * Runs on the main thread and branches on the action, so it can write to the lock view's
   * TextViews directly.
   */
  class Broadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        tvBattery.setText(level + "%");
        // EXTRA_TEMPERATURE is in tenths of a degree and integer division truncates, e.g. 357
        // becomes 35 °C.
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
        // The cast to float comes before the division, so millivolts become volts with decimals:
        // 4213 gives 4.213, shown as "4.21V"; a missing extra gives 5.00V.
        float voltage = (float) intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000) / 1000;
        batteryTemp.setText(temperature + "°C");
        batteryVol.setText(String.format("%.2fV", voltage));
        int status=intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

        setChargingStateView(level, status);
      } else if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
        setTime();
      }
    }
  }

  /**
   * Only its first broadcast changes anything, clearing the shared isNotFirst flag; later
   * broadcasts find it false and do nothing.
   */
  public class BroadcastCall extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (isNotFirst && isNotFirst) {
        isNotFirst = false;
      }
    }
  }

  private void setChargingStateView(int level, int status) {
    // Only BATTERY_STATUS_CHARGING reaches setTextStatusState; any other status leaves the view as
    // it was.
    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
      setTextStatusState(true);
    }
  }

  private void setTextStatusState(boolean flag) {

  }


  private void setShimmer() {

  }


  /**
   * Always exposes exactly two pages and hands back the same two views each time instead of
   * creating new ones.
   */
  public class MyPagerAdapter extends PagerAdapter {

    Activity context;

    public MyPagerAdapter(Activity context) {
      this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Position 0 adds vPassCode and any other position adds vLock; the view itself is returned
      // as the page key, which isViewFromObject compares by identity.
      container.addView(position == 0 ? vPassCode : vLock);
      switch (position) {
        case 0:
          return vPassCode;
        case 1:
          return vLock;
      }
      return vLock;
    }

    @Override
    public int getItemPosition(Object object) {
      // Maps each known key back to its fixed index so a dataset change keeps the pages where they
      // are.
      if (object == vPassCode) {
        return 0;
      }
      if (object == vLock) {
        return 1;
      }
      return POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Detaching the view is required because the same instance is added again later, and a view
      // that still has a parent cannot be added a second time.
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }


}
