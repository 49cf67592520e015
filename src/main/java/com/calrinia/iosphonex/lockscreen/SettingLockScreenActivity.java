/*
 * Shows one lock-screen switch whose checkbox and two labels reflect a stored boolean. initData
 * reads "is_lock_screen" (true when unset) before initLayout uses it to set the checkbox and label
 * state, so the two calls must stay in this order. Tapping either container flips the checkbox,
 * then writes the new value both to SharedPreferenceUtils and through
 * AppPreferencesUtils.setScreenLock and updates the labels. The up button and the back key both
 * close the screen and call ActivityAnim.fadeOut.
 */
package com.calrinia.iosphonex.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.animation.ActivityAnim;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.database.SharedPreferenceUtils;

public class SettingLockScreenActivity extends Activity {
  private CheckBox cbLockScreen;
  private TextView tvLockScreenFirst;
  private TextView tvLockScreenSecond;
  private boolean isLockScreen;

  private SharedPreferenceUtils sharedPreferenceUtils;

  /**
   * Both containers share one branch, so tapping the row or the checkbox area has the same effect.
   */
  private View.OnClickListener onClickListener=new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.activity_setting_lockscreen_bt_up:
          finish();
          ActivityAnim.fadeOut(SettingLockScreenActivity.this);
          break;
        case R.id.activity_setting_lockscreen_container:
        case R.id.activity_setting_lockscreen_checkbox_container:
          // The box is flipped first, so both stores and the labels all receive the new state.
          cbLockScreen.setChecked(!cbLockScreen.isChecked());
          sharedPreferenceUtils.setBoolean("is_lock_screen", cbLockScreen.isChecked());
          AppPreferencesUtils.setScreenLock(SettingLockScreenActivity.this, cbLockScreen.isChecked());
          setViewLockScreenEnable(cbLockScreen.isChecked());
          break;
      }
    }
  };


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
    // Lets this screen open on top of the keyguard, where LockScreenActivity launches it.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    setContentView(R.layout.activity_setting_lockscreen);

    initData();
    initLayout();
  }

  private void initData(){
    // With no stored value the lock screen counts as on.
    isLockScreen = sharedPreferenceUtils.getBoolean("is_lock_screen", true);
  }



  public void initLayout() {
    findViewById(R.id.activity_setting_lockscreen_bt_up).setOnClickListener(onClickListener);
    findViewById(R.id.activity_setting_lockscreen_container).setOnClickListener(onClickListener);
    findViewById(R.id.activity_setting_lockscreen_checkbox_container).setOnClickListener(onClickListener);


    tvLockScreenFirst = findViewById(R.id.activity_setting_lockscreen_tv_first);
    tvLockScreenSecond = findViewById(R.id.activity_setting_lockscreen_tv_second);

    cbLockScreen = findViewById(R.id.activity_setting_lockscreen_checkbox);
    cbLockScreen.setChecked(isLockScreen);
    setViewLockScreenEnable(isLockScreen);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Only the two labels change their enabled state; the checkbox stays clickable so the setting
   * can be turned back on.
   */
  public void setViewLockScreenEnable(boolean enable) {
    tvLockScreenFirst.setEnabled(enable);
    tvLockScreenSecond.setEnabled(enable);

  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
    ActivityAnim.fadeOut(this);
  }

  @Override
  public void finish() {
    super.finish();
  }


}
