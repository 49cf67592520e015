/*
 * Builds the screen-recording settings screen: it loads the preference hierarchy from XML, fills
 * each summary from SharedPreferences, and offers a resolution list limited to what the real
 * display can hold. While the activity is resumed, a shared-preference listener keeps the
 * summaries current as values change. Storage permission is checked on every create, and audio
 * permission when audio recording is checked. Before asking for either permission it stops
 * ControlCenterService, and it starts the service again when the answer arrives in
 * onRequestPermissionsResult.
 */
package com.calrinia.iosphonex.screenrecording.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.screenrecording.Const;
import com.calrinia.iosphonex.screenrecording.folderpicker.FolderChooser;
import com.calrinia.iosphonex.screenrecording.folderpicker.OnDirectorySelectedListerner;
import com.calrinia.iosphonex.service.ControlCenterService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ScreenRecordingSetupActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, OnDirectorySelectedListerner {

    /**
     * Folder picker for the save location. It is disabled when storage permission is denied and
     * enabled again once the permission is granted.
     */
    private FolderChooser dirChooser;
    /**
     * Set in initData. getValue and getFileSaveFormat read from it, so neither may run before
     * initData.
     */
    private SharedPreferences prefs;
    private CheckBoxPreference recaudio;
    private ListPreference filenameFormat;
    private EditTextPreference filenamePrefix;
    private ListPreference fps;
    private ListPreference bitrate;

    /**
     * Preference screens have no toolbar of their own, so one is inflated and attached to the view
     * tree after the content exists. Its navigation button closes the activity.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            View listView = findViewById(android.R.id.list);
            // The cast expects the list's third ancestor to be a LinearLayout. Adding the toolbar
            // at index 0 places it above the list.
            LinearLayout root = (LinearLayout)listView.getParent().getParent().getParent();
            Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            root.addView(toolbar, 0);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View view)
                {
                    finish();
                }
            });
            // Returns so the older-platform layout below is not also applied.
            return;
        }
        ViewGroup content = findViewById(android.R.id.content);
        final ListView listView = (ListView)content.getChildAt(0);
        // The list is detached and added back first, so the toolbar added after it is drawn on top
        // of it.
        content.removeAllViews();
        final Toolbar toolbar = (Toolbar)LayoutInflater.from(this).inflate(R.layout.settings_toolbar, content, false);
        TypedValue typedValue = new TypedValue();
        // The top padding of the list is set to the action bar height so the overlaid toolbar does
        // not cover the first row.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            listView.setPadding(0, TypedValue.complexToDimensionPixelSize(typedValue.data, this.getResources().getDisplayMetrics()), 0, 0);
        } else {
            // Fallback to the inflated toolbar's own height. A view that has not been laid out yet
            // reports 0 here.
            listView.setPadding(0, toolbar.getHeight(), 0, 0);
        }

        content.addView(listView);
        content.addView(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initData, because findPreference returns nothing until the hierarchy is
        // loaded.
        addPreferencesFromResource(R.xml.screen_recording_settings);
        initData();
    }

    private void initData() {
        // Default save location, used only when no location has been stored under the key.
        String savePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Screenrecorder").getPath();

        // These are the preferences that the screen's widgets write to, so the change listener
        // sees every edit made here.
        prefs = getPreferenceScreen().getSharedPreferences();
        dirChooser = (FolderChooser) findPreference(getString(R.string.savelocation_key));
        dirChooser.setCurrentDir(
                getValue(getString(R.string.savelocation_key), savePath));
        dirChooser.setSummary(getValue(getString(R.string.savelocation_key), savePath));
        dirChooser.setOnDirectoryClickedListerner(this);

        // The resolution list holds the sizes of the screen's aspect ratio that fit it, plus the
        // native size.
        ListPreference resolution = (ListPreference) findPreference(getString(R.string.res_key));
        // Example: on a 1080x1920 screen with entries 720x1280, 1080x1920 and 1440x2560, only the
        // first two are kept, and the native size is not added again because it is already
        // present. The same strings serve as both labels and values.
        CharSequence[] resolutions = getResolutionEntriesValues(getAspectRatio());
        resolution.setEntries(resolutions);
        resolution.setEntryValues(resolutions);
        updateResolution(resolution);

        fps = (ListPreference) findPreference(getString(R.string.fps_key));
        bitrate = (ListPreference) findPreference(getString(R.string.bitrate_key));

        //show current fps and bitrate in the preference summary
        fps.setSummary(getValue(getString(R.string.fps_key), "30"));
        // The bitrate is stored as a string of bits. The default 7130317 divided by 1048576 gives
        // about 6.8 Mbps. A stored value that is not an integer makes parseInt throw.
        float bitrate2Mbps = bitsToMb(Integer.parseInt(getValue(getString(R.string.bitrate_key), "7130317")));
        bitrate.setSummary(bitrate2Mbps + " Mbps");

        filenameFormat = (ListPreference) findPreference(getString(R.string.filename_key));
        filenamePrefix = (EditTextPreference) findPreference(getString(R.string.fileprefix_key));

        filenameFormat.setSummary(getFileSaveFormat());
        filenamePrefix.setSummary(getValue(getString(R.string.fileprefix_key), "recording"));

        recaudio = (CheckBoxPreference) findPreference(getString(R.string.audiorec_key));
        // Audio permission is requested at start only when audio recording is already turned on.
        if(recaudio.isChecked()) {
            requestAudioPermission();
        }
        requestPermissionStorage();
    }

    /**
     * Sends the stop action to ControlCenterService through startService, which delivers the
     * intent to the service. It runs before each permission request.
     */
    public void stopService() {
        //set service action
        Intent service = new Intent(this, ControlCenterService.class);
        service.setAction(Constants.INTENT_ACTION.STOPFOREGROUND_ACTION);
        startService(service);
    }

    public void startService() {
        //set service action
        Intent service = new Intent(this, ControlCenterService.class);
        service.setAction(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION);
        startService(service);
    }

    /**
     * Request codes 1000 (storage) and 1001 (audio) match those passed in requestPermissionStorage
     * and requestPermissionAudio. The service is restarted whatever the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000:
                startService();
                // An empty result array leaves the folder picker as it was. A denial disables it
                // and shows a dialog that can ask again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.d("SCREENRECORDER_LOG", "Storage permission denied. Requesting again");
                    dirChooser.setEnabled(false);
                    showPermissionDeniedDialog();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dirChooser.setEnabled(true);
                }
                break;
            case 1001:
                startService();
                // Any outcome other than a grant, including an empty result array, unchecks audio
                // recording, so the stored setting matches the permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("SCREENRECORDER_LOG", "Record audio permission granted.");
                    recaudio.setChecked(true);

                } else {
                    Log.d("SCREENRECORDER_LOG", "Record audio permission denied");
                    recaudio.setChecked(false);
                }
                break;
        }
    }

    /**
     * Updates resolution summary in the ListPreference
     */
    private void updateResolution(ListPreference listPreference) {
        // Shows the stored resolution, or the native size when none has been stored yet.
        listPreference.setSummary(getValue(getString(R.string.res_key), getNativeRes()));
    }

    /**
     * Returns the native resolution of the device
     */
    private String getNativeRes() {
        DisplayMetrics displayMetrics = getRealDisplayMetrics();

        Log.d("TEST", getScreenWidth(displayMetrics) + "x" + getScreenHeight(displayMetrics));
        return getScreenWidth(displayMetrics) + "x" + getScreenHeight(displayMetrics);
    }

    /**
     * Generates resolution entries based on the device Aspect Ratio
     *
     * @param currentAR : current aspect ratio
     */
    private CharSequence[] getResolutionEntriesValues(Const.ASPECT_RATIO currentAR) {
        // AR16_9 and every unlisted ratio use the 16:9 list. Only AR18_9 uses its own array.
        ArrayList<String> list;
        switch (currentAR) {
            case AR16_9:
                list = buildEntries(
                        R.array.resolutionsArray_16_9);
                break;
            case AR18_9:
                list = buildEntries(
                        R.array.resolutionValues_18_9);
                break;
            default:
                list = buildEntries(
                       R.array.resolutionsArray_16_9);
                break;
        }

        return list.toArray(new String[list.size()]);

    }

    /**
     * Build entries from the given array resource ID
     *
     * @param arrayID : array resource ID
     */
    private ArrayList<String> buildEntries(int arrayID) {
        DisplayMetrics displayMetrics = getRealDisplayMetrics();
        int currentWidth = getScreenWidth(displayMetrics);
        int currentHeight = getScreenHeight(displayMetrics);

        String nativeRes = currentWidth + "x" + currentHeight;

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and
        // iterator.remove would throw UnsupportedOperationException on it.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(getResources().getStringArray(arrayID)));

        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String res = iterator.next();
            // Each entry must read "WIDTHxHEIGHT" in decimal, or the parse throws.
            String[] wh = res.split("x");
            int width = Integer.parseInt(wh[0]);
            int height = Integer.parseInt(wh[1]);

            // Width is compared with width and height with height, with no swap for orientation.
            // An entry is dropped if either side is larger than the screen.
            if (currentWidth < width || currentHeight < height)
                iterator.remove();
        }

        // The native size is appended when it is missing, so the returned list is never empty.
        if (!list.contains(nativeRes))
            list.add(nativeRes);

        return list;
    }

    private DisplayMetrics getRealDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // getRealMetrics reports the full display size, including system bar areas, rather than
        // the app window.
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }


    private int getScreenWidth(DisplayMetrics displayMetrics) {
        return displayMetrics.widthPixels;
    }

    private int getScreenHeight(DisplayMetrics displayMetrics) {
        return displayMetrics.heightPixels;
    }

    /**
     * Determine the device aspect ratio
     */
    private Const.ASPECT_RATIO getAspectRatio() {
        float currentAR;
        float width = getScreenWidth(getRealDisplayMetrics());
        float height = getScreenHeight(getRealDisplayMetrics());

        // The longer side is divided by the shorter, so the ratio is at least 1 in either
        // orientation. For example, 1080x2160 gives 2.0 and 1080x1920 gives about 1.78.
        currentAR = (width > height) ? width / height : height / width;

        return Const.ASPECT_RATIO.valueOf(currentAR);
    }

    /**
     * Every setting here, numeric ones included, is stored and read as a string.
     */
    private String getValue(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Preference preference = findPreference(key);

        if (preference == null)
            return;

        // The preference is identified by its title resource, not its key, so each title handled
        // below must belong to exactly one preference.
        switch (preference.getTitleRes()) {
            case R.string.preference_audio_record_title:
                // Runs on both check and uncheck. requestPermissionAudio does nothing when the
                // permission is already held.
                requestAudioPermission();
                break;
            case R.string.preference_bit_title:
                float bitrate2Mbps = bitsToMb(Integer.parseInt(getValue(getString(R.string.bitrate_key), "7130317")));
                preference.setSummary(bitrate2Mbps + " Mbps");
                break;
            case R.string.preference_filename_format_title:
                preference.setSummary(getFileSaveFormat());
                break;
            // The filename summary includes the prefix, so changing the prefix refreshes that
            // summary too.
            case R.string.preference_filename_prefix_title:
                EditTextPreference filePrefix = (EditTextPreference) preference;
                filePrefix.setSummary(filePrefix.getText());
                //Update filename format
                ((ListPreference) findPreference(getString(R.string.filename_key)))
                        .setSummary(getFileSaveFormat());
                break;
            case R.string.preference_resolution_title:
                updateResolution((ListPreference) preference);
                break;
            case R.string.preference_fps_title:
                preference.setSummary(String.valueOf(getValue(getString(R.string.fps_key), "30")));
                break;
            case R.string.preference_show_touch_title:
                ((CheckBoxPreference) preference).isChecked();
                break;
        }
    }

    /**
     * Returns the prefix and the date pattern joined by an underscore, without expanding the
     * pattern. With the defaults it gives "recording_yyyyMMdd_hhmmss".
     */
    public String getFileSaveFormat() {
        String format = prefs.getString(getString(R.string.filename_key), "yyyyMMdd_hhmmss");
        String prefix = prefs.getString(getString(R.string.fileprefix_key), "recording");
        return prefix + "_" + format;
    }

    @Override
    public void onDirectorySelected() {
    }

    public void requestAudioPermission() {
        requestPermissionAudio();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. OK runs the storage check again, which
     * re-explains and re-requests. Cancel leaves the folder picker disabled.
     */
    private void showPermissionDeniedDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_permission_denied_title)
                .setMessage(R.string.alert_permission_denied_message)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    requestPermissionStorage();
                }).setNegativeButton(R.string.cancel, (dialog, id) -> {

                }).setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(false)
                .create();
        alertDialog.show();
    }

    /**
     * Only write permission is checked, but both write and read are requested. It returns true
     * when write access is held. When it returns false, the answer arrives later in
     * onRequestPermissionsResult under code 1000, after the user taps OK in the explanation
     * dialog.
     */
    public boolean requestPermissionStorage() {
        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        //When permission is not granted by user, show them message why this permission is needed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            //Send action stop service
            stopService();

            // The dialog is not cancelable, so the only way out is the button that sends the
            // request.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.storage_permission_request_title))
                    .setMessage(getString(R.string.storage_permission_request_summary))
                    .setNeutralButton(getString(R.string.ok), (dialog, id) -> {
                        ActivityCompat.requestPermissions(this, permissions, 1000);
                    }).setCancelable(false);
            builder.create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlike the storage request, there is no explanation dialog. The system prompt is shown at
     * once with code 1001.
     */
    public void requestPermissionAudio() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            stopService();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, 1001);

        }
    }

    /**
     * Converts bits to megabits
     */
    private float bitsToMb(float bits) {
        // Divides by 1048576, which is 1024 × 1024. For example, 7130317 bits gives about 6.8.
        return bits / (1024 * 1024);
    }
}
