/*
 * Robolectric tests that start MainActivity, click its rows and check three kinds of result:
 * values stored through AppPreferencesUtils or SharedPreferenceUtils, intents sent to
 * ControlCenterService, and the activities, dialogs or fragments that appear. setUp resets both
 * preference singletons and static flags and grants overlay and notification access, so each test
 * starts from the same state. The shadows keep started services and activities in queues in start
 * order, so each nextServiceAction or nextActivity call consumes one entry.
 */
package com.calrinia.iosphonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.calrinia.iosphonex.activity.BackgroundActivity;
import com.calrinia.iosphonex.activity.ControllCenterSettingActivity;
import com.calrinia.iosphonex.activity.MainActivity;
import com.calrinia.iosphonex.activity.MusicAppActivity;
import com.calrinia.iosphonex.activity.RecordFile;
import com.calrinia.iosphonex.activity.SplashActivity;
import com.calrinia.iosphonex.database.ACTION;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.database.SharedPreferenceUtils;
import com.calrinia.iosphonex.dialog.PermissionDialog;
import com.calrinia.iosphonex.dialog.VipUpgradeDialog;
import com.calrinia.iosphonex.screenrecording.activity.ScreenRecordingSetupActivity;
import com.calrinia.iosphonex.service.ControlCenterService;
import com.calrinia.iosphonex.view.colorpicker.ColorPickerDialog;
import com.facebook.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The rows of the main settings screen, each driven by a click on its view.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These are the actions nextServiceAction is compared with when the service is started or
     * stopped.
     */
    private static final String START = Constants.INTENT_ACTION.STARTFOREGROUND_ACTION;
    private static final String STOP = Constants.INTENT_ACTION.STOPFOREGROUND_ACTION;
    private Application app;
    private AppPreferencesUtils prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static instance fields means the next getInstance calls do not return an
        // object kept from an earlier test.
        ReflectionHelpers.setStaticField(AppPreferencesUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedPreferenceUtils.class, "instance", null);
        prefs = AppPreferencesUtils.getInstance(app);
        // The flag is static, so it is reset here; otherwise one test's value would carry into the
        // next.
        RecordFile.isCheckMainActivity = false;
        // Overlay access is granted by default; the permission-dialog test revokes it before it
        // starts the activity.
        ShadowSettings.setCanDrawOverlays(true);
        // Lists this package in the secure setting that names enabled notification listeners, as
        // the phone's settings do when a user grants notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.calrinia.iosphonex.Listener");
    }

    private MainActivity start() {
        // setup() drives the activity through create, start, resume and visible, so its views and
        // click listeners exist on return.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Services started by the launch itself are discarded, so later nextServiceAction calls
        // see only those caused by the test's clicks.
        shadowOf(app).clearStartedServices();
        return main;
    }

    private void click(Activity activity, int id) {
        // performClick runs the view's click listener synchronously; an id missing from the
        // current layout makes findViewById return null and the call throw.
        activity.findViewById(id).performClick();
    }

    private String nextServiceAction() {
        // Pops the oldest started service and checks that it targets ControlCenterService before
        // returning its action; an empty queue makes this fail with a null pointer.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ControlCenterService.class.getName(), intent.getComponent().getClassName());
        return intent.getAction();
    }

    private String nextActivity(Activity activity) {
        // Pops the oldest started activity intent and returns its target class name; an intent
        // without a component would throw here.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainSwitchStopsAndStartsTheServiceAndStoresIt() {
        MainActivity main = start();
        SwitchCompat sw = main.findViewById(R.id.main_switch_sw_onoff);
        // With no value stored by this test, the switch starts on.
        assertTrue(sw.isChecked());
        // The row container and the switch's own container both toggle it: the first tap stores
        // false and stops the service, the second stores true and starts it.
        click(main, R.id.main_switch_container);
        assertFalse(sw.isChecked());
        assertFalse(prefs.getBoolean("is_enable", true));
        assertEquals(STOP, nextServiceAction());
        click(main, R.id.main_switch_sw_onoff_container);
        assertTrue(prefs.getBoolean("is_enable", false));
        assertEquals(START, nextServiceAction());
    }

    @Test
    public void storedDisabledKeepsTheSwitchOffAndTheServiceStopped() {
        prefs.setBoolean("is_enable", false);
        // The activity is built directly instead of through start(), so the service queue still
        // holds what the launch itself did, which with is_enable false is nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((SwitchCompat) main.findViewById(R.id.main_switch_sw_onoff)).isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutOverlayAccessThePermissionDialogLeadsToSettingsAndItsResultTurnsOn() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = start();
        // When overlay access is missing, the launch shows a PermissionDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        dialog.findViewById(R.id.txt_ok).performClick();
        // The dialog's OK button opens the overlay-permission settings for a result.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        // Access is granted before the result arrives, as a user would grant it in settings.
        ShadowSettings.setCanDrawOverlays(true);
        // Returning that result turns the switch on, stores is_enable, closes the dialog and
        // starts the service.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(((SwitchCompat) main.findViewById(R.id.main_switch_sw_onoff)).isChecked());
        assertTrue(prefs.getBoolean("is_enable", false));
        assertFalse(dialog.isShowing());
        assertEquals(START, nextServiceAction());
    }

    @Test
    public void seekBarsStoreProgressTimesFiveOnDragEnd() {
        MainActivity main = start();
        int[][] bars = {{R.id.main_seekbar_width, R.id.main_setting_tv_second_width},
                {R.id.main_seekbar_height, R.id.main_setting_tv_second_height},
                {R.id.main_seekbar_margin, R.id.main_setting_tv_second_margin},
                {R.id.main_seekbar_transparent, R.id.main_setting_tv_second_transparent}};
        String[] keys = {"floatingview_width", "floatingview_height", "floatingview_margin", "floatingview_opacity"};
        for (int i = 0; i < bars.length; i++) {
            SeekBar bar = main.findViewById(bars[i][0]);
            // The four bars get progress 13 to 16; for example, the width bar at 13 stores 65 and
            // its label shows "65%".
            bar.setProgress(13 + i);
            // Storing happens in onStopTrackingTouch, which is called here the way the end of a
            // drag would call it.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals((13 + i) * 5, prefs.getInt(keys[i], 0));
            assertEquals((13 + i) * 5 + "%", ((TextView) main.findViewById(bars[i][1])).getText().toString());
            // Each bar's stored change also starts the service again, one intent per bar.
            assertEquals(START, nextServiceAction());
        }
    }

    @Test
    public void positionRowsStoreThePositionAndMoveTheTick() {
        MainActivity main = start();
        // The left row stores bar_position 1 and the right row stores 2, and only the chosen row's
        // tick stays visible.
        click(main, R.id.cc_pos_left_container);
        assertEquals(1, prefs.getInt("bar_position", 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cc_pos_left_iv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cc_pos_bottom_iv).getVisibility());
        assertEquals(START, nextServiceAction());
        click(main, R.id.cc_pos_right_container);
        // Choosing right hides the left tick again.
        assertEquals(2, prefs.getInt("bar_position", 0));
        assertEquals(View.GONE, main.findViewById(R.id.cc_pos_left_iv).getVisibility());
    }

    @Test
    public void colorPickerStoresTheColorAndTintsThePreview() {
        MainActivity main = start();
        click(main, R.id.main_color_setting_container);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        ((SeekBar) picker.findViewById(R.id.color_picker_sb_red)).setProgress(0);
        ((SeekBar) picker.findViewById(R.id.color_picker_sb_green)).setProgress(0x80);
        ((SeekBar) picker.findViewById(R.id.color_picker_sb_blue)).setProgress(0xff);
        // Bars at 0, 0x80 and 0xff give Color.rgb 0xff0080ff with full alpha, which OK stores
        // under "color" and paints on the CardView.
        picker.findViewById(R.id.btOK).performClick();
        assertEquals(0xff0080ff, prefs.getInt("color", 0));
        assertEquals(0xff0080ff, ((CardView) main.findViewById(R.id.main_color_setting_iv_result)).getCardBackgroundColor().getDefaultColor());
        assertEquals(START, nextServiceAction());
    }

    @Test
    public void notificationAndLockScreenSwitchesShowAndStoreTheirValues() {
        // is_notification is stored as true beforehand, so its switch shows checked; the lock
        // switch is checked with no value set by this test.
        prefs.setBoolean("is_notification", true);
        MainActivity main = start();
        SwitchCompat notification = main.findViewById(R.id.main_notification_switch_sw_onoff);
        SwitchCompat lock = main.findViewById(R.id.lockscreen_switch_sw_onoff);
        assertTrue(notification.isChecked());
        assertTrue(lock.isChecked());
        // Turning notifications off stores false and starts the service again.
        click(main, R.id.main_notification_switch_sw_onoff_container);
        assertFalse(prefs.getBoolean("is_notification", true));
        assertEquals(START, nextServiceAction());
        click(main, R.id.lockscreen_switch_container);
        // The lock-screen value is kept in SharedPreferenceUtils rather than AppPreferencesUtils,
        // and AppPreferencesUtils.isScreenLock agrees with it.
        assertFalse(SharedPreferenceUtils.getInstance(app).getBoolean("is_lock_screen", true));
        assertFalse(AppPreferencesUtils.isScreenLock(app));

        // After a restart the row is still there, off, and turns the lock screen back on.
        MainActivity again = start();
        assertEquals(View.VISIBLE, again.findViewById(R.id.lockscreen_switch_container).getVisibility());
        assertFalse(((SwitchCompat) again.findViewById(R.id.lockscreen_switch_sw_onoff)).isChecked());
        click(again, R.id.lockscreen_switch_container);
        assertTrue(SharedPreferenceUtils.getInstance(app).getBoolean("is_lock_screen", false));
        assertTrue(AppPreferencesUtils.isScreenLock(app));
    }

    @Test
    public void gestureRowPickerStoresTheActionKey() {
        MainActivity main = start();
        // The right-hand row stores its choice under the action_left key.
        click(main, R.id.action_right_container);
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        int index = 8;
        // performItemClick with a null view fires the list's item listener for position 8, which
        // stores the key, updates the row's label and closes the dialog.
        picker.getListView().performItemClick(null, index, index);
        // Entry 8 of ACTION.key_action_arr is the stored key, and ACTION.getActionMap maps it to
        // the text the row shows.
        int key = ACTION.key_action_arr[index];
        assertEquals(key, prefs.getInt("action_left", 0));
        assertEquals(ACTION.getActionMap().get(key), ((TextView) main.findViewById(R.id.action_right_tv_second)).getText().toString());
        assertFalse(picker.isShowing());
    }

    @Test
    public void languageIsStoredAppliedAndRestartsOnceThroughSplash() {
        // The dialog rows follow the key order of Constants.languageMaps, so indexOf turns a
        // language key into its row position.
        ArrayList<String> keys = new ArrayList<>(Constants.languageMaps.keySet());
        MainActivity main = start();
        click(main, R.id.main_language_container);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(keys.indexOf("pt-rBr"));
        assertEquals("pt-rBr", SharedPreferenceUtils.getInstance(app).getString("language_key", ""));
        // The stored key pt-rBr becomes the Locale pt_BR in the activity's configuration.
        assertEquals(new Locale("pt", "BR"), main.getResources().getConfiguration().locale);
        // Choosing a language finishes this screen and restarts through SplashActivity.
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), nextActivity(main));

        MainActivity again = start();
        click(again, R.id.main_language_container);
        // The empty key is the automatic choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(keys.indexOf(""));
        // The empty choice is stored as an empty string rather than removed; with null as the
        // default, a removed key would read back as null.
        assertEquals("", SharedPreferenceUtils.getInstance(app).getString("language_key", null));
        assertEquals(SplashActivity.class.getName(), nextActivity(again));
        // Exactly one activity is started for the change.
        assertNull(shadowOf(again).getNextStartedActivity());
        // Auto drops the region language: the restarted screen takes the default strings.
        assertEquals("", start().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void backgroundListStoresTheTypeAndEntryTwoOpensBackgroundActivity() {
        MainActivity main = start();
        click(main, R.id.cc_bg_setting_container);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The background list has ten entries. Picking entry 7 stores it as wallpaper_type 7.
        assertEquals(10, list.getListView().getCount());
        shadowOf(list).clickOnItem(7);
        assertEquals(7, prefs.getInt("wallpaper_type", 0));
        click(main, R.id.cc_bg_setting_container);
        // Entry 2 opens BackgroundActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(BackgroundActivity.class.getName(), nextActivity(main));
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Storage permission is granted up front, so the recording rows open their screens at once
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start();
        click(main, R.id.cc_action_setting_container);
        assertEquals(ControllCenterSettingActivity.class.getName(), nextActivity(main));
        click(main, R.id.cc_music_setting_container);
        assertEquals(MusicAppActivity.class.getName(), nextActivity(main));
        click(main, R.id.cc_screen_recording_setting_container);
        assertEquals(ScreenRecordingSetupActivity.class.getName(), nextActivity(main));
        click(main, R.id.cc_screen_recording_file_container);
        // The RecordFile fragment is committed asynchronously, so the main looper is idled before
        // the fragment is looked up.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fll_content) instanceof RecordFile);
        // Back while RecordFile is shown pops it.
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fll_content));
        // Back only popped the fragment, and the activity keeps running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void storageRequestsAreAnsweredAsWritten() {
        MainActivity main = start();
        click(main, R.id.cc_screen_recording_setting_container);
        // Without storage permission, the setup row asks with request code 1000 and stops the
        // service.
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(STOP, nextServiceAction());
        // A granted result for 1000 starts the service again and then opens the setup screen.
        main.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(START, nextServiceAction());
        assertEquals(ScreenRecordingSetupActivity.class.getName(), nextActivity(main));
        // The service runs again and the recorded files open whatever the answer to request 1024.
        click(main, R.id.cc_screen_recording_file_container);
        // The files row asks with request code 1024, and it too stops the service first.
        assertEquals(1024, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(STOP, nextServiceAction());
        main.onRequestPermissionsResult(1024, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(START, nextServiceAction());
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fll_content) instanceof RecordFile);
    }

    @Test
    public void vipRateAndShareRowsKeepThePurchaseCheck() {
        MainActivity main = start();
        click(main, R.id.main_other_vip_container);
        Dialog vip = ShadowDialog.getLatestDialog();
        // The VIP row shows a VipUpgradeDialog.
        assertTrue(vip instanceof VipUpgradeDialog);
        // Its btRate button leaves both the stored is_premium flag and the static
        // MainActivity.mIsPremium false.
        vip.findViewById(R.id.btRate).performClick();
        assertFalse(prefs.getBoolean("is_premium", false));
        assertFalse(MainActivity.mIsPremium);

        click(main, R.id.main_other_rate_container);
        // The rate row opens the store page for this package; its data string is reused below to
        // check the share text.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());
        // The more row and the share row each start an intent whose EXTRA_INTENT holds an
        // ACTION_SEND whose text ends with the store link.
        for (int row : new int[]{R.id.main_iv_more_container, R.id.main_other_share_container}) {
            click(main, row);
            Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(rate.getDataString()));
        }
    }

    @Test
    public void rateStarDialogShowsOnEveryFifthTap() {
        MainActivity main = start();
        for (int i = 0; i < 4; i++) {
            click(main, R.id.main_iv_rate_container);
        }
        // The count is taken after four taps, so the assertion checks that the fifth tap adds
        // exactly one dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        click(main, R.id.main_iv_rate_container);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog stars = ShadowDialog.getLatestDialog();
        // Picking star 2 and then Rate stores is_rate and shows the R.string.thank toast.
        stars.findViewById(R.id.iv_star_2).performClick();
        stars.findViewById(R.id.btRate).performClick();
        assertTrue(prefs.getBoolean("is_rate", false));
        assertEquals(app.getString(R.string.thank), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorialShowsOnceAndTapHidesIt() {
        MainActivity main = start();
        View tutor = main.findViewById(R.id.tutor_container);
        // The tutorial overlay is visible on the first launch.
        assertEquals(View.VISIBLE, tutor.getVisibility());
        tutor.performClick();
        assertEquals(View.GONE, tutor.getVisibility());
        // A new launch keeps it hidden, so the tap's effect outlives the activity.
        assertEquals(View.GONE, start().findViewById(R.id.tutor_container).getVisibility());
    }

    @Test
    public void adsRunAgainstTheStandInAndShowNothing() {
        MainActivity main = start();
        // After a normal launch, BidmadManager.adsFull reports no loaded ad, and showAdsFull opens
        // neither a dialog nor an activity.
        BidmadManager.showAdsFull(main);
        assertFalse(BidmadManager.adsFull.isAdLoaded());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anExpiredAdIsLoadedAgain() {
        final int[] loads = {0};
        // Test-only ad: loaded but invalidated, counting loads.
        BidmadManager.adsFull = new InterstitialAd(app, "test") {
            @Override public boolean isAdLoaded() { return true; }
            @Override public boolean isAdInvalidated() { return true; }
            @Override public void loadAd(InterstitialLoadAdConfig config) { loads[0]++; }
        };
        // The load config is built from the replacement ad, so a reload inside showAdsFull reaches
        // its counting loadAd.
        BidmadManager.interstitialAdLoadConfigBuilder = BidmadManager.adsFull.buildLoadAdConfig();
        // An ad that is loaded but invalidated makes showAdsFull call loadAd exactly once.
        BidmadManager.showAdsFull(app);
        // The static field is cleared so later tests do not see this anonymous ad.
        BidmadManager.adsFull = null;
        assertEquals(1, loads[0]);
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = start();
        // The first back press only shows the toast and leaves the activity open; the second
        // finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
