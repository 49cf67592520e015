/*
 * Lets the user bind each of four gestures (up, left, right, long press) to an action and, when
 * that action equals ACTION.LAUNCH_APP_KEY, to a launcher activity. onCreate reads the saved
 * action keys and app package and activity names from AppPreferencesUtils into fields, then fills
 * labels and icons and sets whether each app-picker row is visible. Picking in the action dialog
 * updates the gesture's field, label and preference, then reruns the visibility pass. Picking in
 * the app dialog updates the gesture's AppInfo, icon and labels and saves two preferences.
 * AppLoader fills appList from the package manager off the UI thread, sorts it, then opens the app
 * dialog for the button id it was given.
 */
package com.calrinia.iosphonex.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calrinia.iosphonex.BidmadManager;
import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.SmartApplication;
import com.calrinia.iosphonex.database.ACTION;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.datamodel.AppInfo;
import com.calrinia.iosphonex.service.ControlCenterService;
import com.calrinia.iosphonex.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every field is used on the UI thread except appList, which AppLoader appends to from its
 * background step.
 */
public class GestureActivity extends Activity {

    /**
     * Candidates for the app dialog; AppLoader clears and refills it, and after its sort the
     * dialog's row positions index straight into it, so it must not change while that dialog is
     * open.
     */
    private ArrayList<AppInfo> appList = new ArrayList();

    private SmartApplication mApp;

    /**
     * The second TextView of each gesture row shows the action name, and after an app pick the app
     * dialog writes the app name into it.
     */
    private TextView tvActionUp,tvActionLeft,tvActionRight,tvActionLong;

    private TextView tvActionLongTitle;

    private TextView tvAppUp, tvAppLeft, tvAppLong, tvAppRight;

    private ImageView ivAppUp,ivAppLeft,ivAppRight,ivAppLong;

    private LinearLayout selectAppUpContainer,selectAppLeftContainer,selectAppRightContainer,selectAppLongContainer;

    /**
     * Current action key per gesture, mirrored in preferences; each is compared with
     * ACTION.LAUNCH_APP_KEY to decide whether that gesture's app row shows.
     */
    private int selectedActionUp, selectedActionLeft, selectedActionLong, selectedActionRight;

    /**
     * Created up front so onCreate can set package and activity names on them before any app is
     * chosen; the app dialog later fills these same objects instead of replacing them.
     */
    private AppInfo selectedAppUp = new AppInfo();
    private AppInfo selectedAppLeft =new AppInfo();
    private AppInfo selectedAppLong = new AppInfo();
    private AppInfo selectedAppRight = new AppInfo();

    /**
     * Order matters: the TextViews, ImageViews and containers must be found before the three
     * update calls at the end push the stored values into them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the running Application to be a SmartApplication; any other class
        // makes it throw ClassCastException.
        mApp = (SmartApplication) getApplicationContext();
        setContentView(R.layout.activity_gesture);

        setOnClickForView();

        loadAds();
        tvActionLongTitle = findViewById(R.id.action_long_tv_first);
        boolean mIsPremium = MainActivity.mIsPremium;
        setIconColor();
        tvActionUp = findViewById(R.id.action_up_tv_second);
        tvActionLeft = findViewById(R.id.action_left_tv_second);
        tvActionRight = findViewById(R.id.action_right_tv_second);
        tvActionLong = findViewById(R.id.action_long_tv_second);

        ivAppUp = findViewById(R.id.action_up_app_icon);
        ivAppLeft = findViewById(R.id.action_left_app_icon);
        ivAppRight = findViewById(R.id.action_right_app_icon);
        ivAppLong = findViewById(R.id.action_long_app_icon);

        tvAppUp = findViewById(R.id.action_up_app_name);
        tvAppLeft = findViewById(R.id.action_left_app_name);
        tvAppRight = findViewById(R.id.action_right_app_name);
        tvAppLong = findViewById(R.id.action_long_app_name);

        selectAppUpContainer = findViewById(R.id.action_up_select_app_container);
        selectAppLeftContainer = findViewById(R.id.action_left_select_app_container);
        selectAppRightContainer = findViewById(R.id.action_right_select_app_container);
        selectAppLongContainer = findViewById(R.id.action_long_select_app_container);

        // Each gesture reads a fixed preference key, and the key's direction word does not always
        // match: left reads "action_down" and right reads "action_left". The action dialog writes
        // the same keys, so renaming one means changing both places.
        selectedActionUp = AppPreferencesUtils.getInstance(this).getInt("action_up", Constants.DEFALT_VALUE.DEFAULT_ACTION_SWIPE);
        selectedActionLeft = AppPreferencesUtils.getInstance(this).getInt("action_down", Constants.DEFALT_VALUE.DEFAULT_ACTION_CLICK);
        selectedActionRight = AppPreferencesUtils.getInstance(this).getInt("action_left", Constants.DEFALT_VALUE.DEFAULT_ACTION_DOUBLE);
        selectedActionLong = AppPreferencesUtils.getInstance(this).getInt("action_long_click", Constants.DEFALT_VALUE.DEFAULT_ACTION_LONG);

        selectedAppUp.setActivityLaunch(AppPreferencesUtils.getInstance(this).getString("app_activity_up",""));
        selectedAppLeft.setActivityLaunch(AppPreferencesUtils.getInstance(this).getString("app_activity_down",""));
        selectedAppRight.setActivityLaunch(AppPreferencesUtils.getInstance(this).getString("app_activity_left",""));
        selectedAppLong.setActivityLaunch(AppPreferencesUtils.getInstance(this).getString("app_activity_long",""));

        // Package names are stored apart from activity names; loadSelectedAppIcon needs both to
        // resolve an icon and a label.
        selectedAppUp.setPackageName(AppPreferencesUtils.getInstance(this).getString("app_up",""));
        selectedAppLeft.setPackageName(AppPreferencesUtils.getInstance(this).getString("app_down",""));
        selectedAppRight.setPackageName(AppPreferencesUtils.getInstance(this).getString("app_left",""));
        selectedAppLong.setPackageName(AppPreferencesUtils.getInstance(this).getString("app_long",""));

        // Icons and app names are filled first, then row visibility from the action keys, then the
        // action labels; these write different views, so none overwrites another.
        loadSelectedAppIcon();
        updateSelectAppView();
        updateSelectActionView();
    }

    /**
     * All four gesture rows share one listener, which tells them apart by view id.
     */
    private void setOnClickForView()
    {
        findViewById(R.id.action_up_container).setOnClickListener(dialogOnClickListener);
        findViewById(R.id.action_left_container).setOnClickListener(dialogOnClickListener);
        findViewById(R.id.action_right_container).setOnClickListener(dialogOnClickListener);
        findViewById(R.id.action_long_container).setOnClickListener(dialogOnClickListener);
    }
    private View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Labels are built in key_action_arr order, so dialog row i stands for
            // key_action_arr[i]; the click handler relies on this to turn a row back into a key.
            String [] array = new String [ACTION.key_action_arr.length];
            int selectedIndex = 0;

            for(int i = 0; i < ACTION.key_action_arr.length; i++){
                array[i] = ACTION.getActionMap().get(ACTION.key_action_arr[i]);
            }

            // If the clicked view matches none of the four ids, selectedIndex stays 0 and the
            // first action is preselected.
            int viewID = view.getId();
            if(viewID == R.id.action_left_container){
                selectedIndex = Utils.findIndex(ACTION.key_action_arr, selectedActionLeft);
            } else if(viewID == R.id.action_long_container){
                selectedIndex = Utils.findIndex(ACTION.key_action_arr, selectedActionLong);
            }
            else if(viewID == R.id.action_right_container){
                selectedIndex = Utils.findIndex(ACTION.key_action_arr, selectedActionRight);
            }
            else if(viewID == R.id.action_up_container){
                selectedIndex = Utils.findIndex(ACTION.key_action_arr, selectedActionUp);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(GestureActivity.this)
                    .setTitle("Choose action")
                    .setSingleChoiceItems(array, selectedIndex,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int position) {
                                    // The key is recovered by indexing key_action_arr with the
                                    // checked row, e.g. checking row 2 gives key_action_arr[2] and
                                    // its display name from the same map.
                                    int key = ACTION.key_action_arr[((AlertDialog)dialog).getListView().getCheckedItemPosition()];
                                    String actionName = ACTION.getActionMap().get(key);
                                    int viewID = view.getId();
                                    if(viewID == R.id.action_left_container){
                                        tvActionLeft.setText(actionName);
                                        selectedActionLeft = key;
                                        AppPreferencesUtils.getInstance(GestureActivity.this).setInt("action_down", key);
                                    } else if(viewID == R.id.action_long_container){
                                        tvActionLong.setText(actionName);
                                        selectedActionLong = key;
                                        AppPreferencesUtils.getInstance(GestureActivity.this).setInt("action_long_click", key);
                                    }
                                    else if(viewID == R.id.action_right_container){
                                        tvActionRight.setText(actionName);
                                        selectedActionRight = key;
                                        AppPreferencesUtils.getInstance(GestureActivity.this).setInt("action_left", key);
                                    }
                                    else if(viewID == R.id.action_up_container){
                                        tvActionUp.setText(actionName);
                                        selectedActionUp = key;
                                        AppPreferencesUtils.getInstance(GestureActivity.this).setInt("action_up", key);
                                    }
                                    // The app rows are refreshed after every pick, so choosing or
                                    // leaving the app-launch key shows or hides that gesture's row
                                    // at once; the stored app for the gesture stays as it was.
                                    dialog.dismiss();
                                    updateSelectAppView();
                                }
                            });
            builder.show();
        }
    };

    private View.OnClickListener selectAppOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * viewID is the id of the select-app button that asked; it decides which of the four slots is
     * preselected and which one is written.
     */
    private void showDialogSelectApp(final int viewID) {
        Log.e("XXXXX", "SELECT " + selectedAppUp);
        // backupList runs parallel to array and appList and holds each entry's activity class
        // name, so the current choice can be found by indexOf; index always equals i here.
        ArrayList<String> backupList = new ArrayList<String>();
        String array[] = new String[appList.size()];
        int index = 0;
        for (int i = 0; i < appList.size(); i++) {
            array[index] = appList.get(i).getName();
            backupList.add(appList.get(i).getActivityLaunch());
            Log.e("XXXXX", "ALL " + appList.get(i).getActivityLaunch());
            index++;
        }
        // indexOf gives -1 when the saved activity name is not in the list, and
        // setSingleChoiceItems takes -1 as no row checked; a saved name found at list position 3
        // preselects row 3.
        int selectedIndex = 0;
        if(viewID == R.id.action_left_select_app_button){
            selectedIndex = backupList.indexOf(selectedAppLeft.getActivityLaunch());
        } else if(viewID == R.id.action_long_select_app_button){
            selectedIndex = backupList.indexOf(selectedAppLong.getActivityLaunch());
        }
        else if(viewID == R.id.action_right_select_app_button){
            selectedIndex = backupList.indexOf(selectedAppRight.getActivityLaunch());
        }
        else if(viewID == R.id.action_up_select_app_button){
            selectedIndex = backupList.indexOf(selectedAppUp.getActivityLaunch());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Choose app")
               .setSingleChoiceItems(array, selectedIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {
                                // pos indexes appList directly, which works because the labels
                                // were copied from appList in the same order.
                                int pos = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                                String packageName = appList.get(pos).getPackageName();
                                String activityLaunch = appList.get(pos).getActivityLaunch();
                                String appName = appList.get(pos).getName();
                                // Each branch sets the gesture's action label to the app name,
                                // passes the chosen entry into the slot's AppInfo through clone,
                                // reloads the icon from that slot, and saves package and activity
                                // under the slot's two keys, which onCreate reads back on the next
                                // start.
                                if(viewID == R.id.action_left_select_app_button){
                                    tvActionLeft.setText(appName);
                                    selectedAppLeft.clone(appList.get(pos));
                                    ivAppLeft.setImageDrawable(Utils.getActivityIcon(GestureActivity.this , selectedAppLeft.getPackageName(),selectedAppLeft.getActivityLaunch()));
                                    tvAppLeft.setText(selectedAppLeft.getName());
                                    AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_down", packageName);
                                    AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_activity_down", activityLaunch);
                                } else if(viewID == R.id.action_long_select_app_button){
                                    tvActionLong.setText(appName);
                                    selectedAppLong.clone(appList.get(pos));
                                    ivAppLong.setImageDrawable(Utils.getActivityIcon(GestureActivity.this , selectedAppLong.getPackageName(),selectedAppLong.getActivityLaunch()));
                                    tvAppLong.setText(selectedAppLong.getName());
                                    AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_long", packageName);
                                    AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_activity_long", activityLaunch);
                                }
                                else if(viewID == R.id.action_right_select_app_button){
                                    tvActionRight.setText(appName);
                                    selectedAppRight.clone(appList.get(pos));
                                    ivAppRight.setImageDrawable(Utils.getActivityIcon(GestureActivity.this , selectedAppRight.getPackageName(),selectedAppRight.getActivityLaunch()));
                                    tvAppRight.setText(selectedAppRight.getName());
                                    AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_left", packageName);
                                    AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_activity_left", activityLaunch);
                                }
                                else if(viewID == R.id.action_up_select_app_button){
                                    tvActionUp.setText(appName);
                                    selectedAppUp.clone(appList.get(pos));
                                    ivAppUp.setImageDrawable(Utils.getActivityIcon(GestureActivity.this , selectedAppUp.getPackageName(),selectedAppUp.getActivityLaunch()));
                                    tvAppUp.setText(selectedAppUp.getName());
                                    AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_up", packageName);
                                    AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_activity_up", activityLaunch);
                                }
                                dialog.dismiss();
                            }
                        });
        builder.show();
    }



    /**
     * Overloads Context.startService; with isForce the intent carries STARTFOREGROUND_ACTION,
     * otherwise ControlCenterService gets an intent with no action set.
     */
    public void startService(boolean isForce) {
        Intent serviceIntent = new Intent(this, ControlCenterService.class);
        if(isForce) {
            serviceIntent.setAction(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION);
        }
        startService(serviceIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Passes this activity to BidmadManager.showAdsFull; onCreate calls it right after wiring the
     * row listeners and before the gesture views are looked up.
     */
    public void loadAds() {
        BidmadManager.showAdsFull(this);



    }

    /**
     * Tints each gesture's row icon with its own color resource; MULTIPLY combines the color with
     * the icon's pixels rather than replacing them.
     */
    private void setIconColor(){
        ImageView imageView_up = findViewById(R.id.action_up_icon);
        imageView_up.setColorFilter(getResources().getColor(R.color.color_setting_icon_7), PorterDuff.Mode.MULTIPLY);

        ImageView imageView_left = findViewById(R.id.action_left_icon);
        imageView_left.setColorFilter(getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.MULTIPLY);

        ImageView imageView_right = findViewById(R.id.action_right_icon);
        imageView_right.setColorFilter(getResources().getColor(R.color.color_setting_icon_1), PorterDuff.Mode.MULTIPLY);

        ImageView imageView_long = findViewById(R.id.action_long_icon);
        imageView_long.setColorFilter(getResources().getColor(R.color.color_setting_icon_2), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * A slot is filled only when its stored package name passes the null and empty-string checks;
     * otherwise its icon and name keep what the layout gave them. Each label comes from the
     * ResolveInfo that Utils finds by package and activity name; the up slot also loads its icon
     * from that ResolveInfo, while the others use Utils.getActivityIcon.
     */
    private void loadSelectedAppIcon() {
        PackageManager pm = this.getPackageManager();
        if(selectedAppUp.getPackageName() != null && selectedAppUp.getPackageName() != "") {
            ivAppUp.setImageDrawable(Utils.getActivityResolveInfo(this , selectedAppUp.getPackageName(),selectedAppUp.getActivityLaunch()).loadIcon(pm));
            tvAppUp.setText(Utils.getActivityResolveInfo(this , selectedAppUp.getPackageName(),selectedAppUp.getActivityLaunch()).loadLabel(pm));
        }
        if(selectedAppLeft.getPackageName() != null && selectedAppLeft.getPackageName() != "") {
            ivAppLeft.setImageDrawable(Utils.getActivityIcon(this , selectedAppLeft.getPackageName(), selectedAppLeft.getActivityLaunch()));
            tvAppLeft.setText(Utils.getActivityResolveInfo(this , selectedAppLeft.getPackageName(), selectedAppLeft.getActivityLaunch()).loadLabel(pm));
        }
        if(selectedAppRight.getPackageName() != null && selectedAppRight.getPackageName() != "") {
            ivAppRight.setImageDrawable(Utils.getActivityIcon(this , selectedAppRight.getPackageName(),selectedAppRight.getActivityLaunch()));
            tvAppRight.setText(Utils.getActivityResolveInfo(this , selectedAppRight.getPackageName(), selectedAppRight.getActivityLaunch()).loadLabel(pm));
        }
        if(selectedAppLong.getPackageName() != null && selectedAppLong.getPackageName() != "") {
            ivAppLong.setImageDrawable(Utils.getActivityIcon(this , selectedAppLong.getPackageName(),selectedAppLong.getActivityLaunch()));
            tvAppLong.setText(Utils.getActivityResolveInfo(this , selectedAppLong.getPackageName(),selectedAppLong.getActivityLaunch()).loadLabel(pm));
        }
    }

    // Action 2000 shows the app picker row for that gesture
    private void updateSelectAppView() {
        // Each gesture is checked on its own, so any mix of the four rows can be visible; GONE
        // also removes a hidden row's space from the layout.
        if(selectedActionUp == ACTION.LAUNCH_APP_KEY)
        {
            selectAppUpContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            selectAppUpContainer.setVisibility(View.GONE);
        }

        if(selectedActionLeft == ACTION.LAUNCH_APP_KEY)
        {
            selectAppLeftContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            selectAppLeftContainer.setVisibility(View.GONE);
        }

        if(selectedActionRight == ACTION.LAUNCH_APP_KEY)
        {
            selectAppRightContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            selectAppRightContainer.setVisibility(View.GONE);
        }

        if(selectedActionLong == ACTION.LAUNCH_APP_KEY)
        {
            selectAppLongContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            selectAppLongContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each action key's display name in ACTION.getActionMap, the same map that builds the
     * action dialog's labels, so row text matches the dialog entry.
     */
    private void updateSelectActionView()
    {
        tvActionUp.setText(ACTION.getActionMap().get(selectedActionUp));
        tvActionLeft.setText(ACTION.getActionMap().get(selectedActionLeft));
        tvActionRight.setText(ACTION.getActionMap().get(selectedActionRight));
        tvActionLong.setText(ACTION.getActionMap().get(selectedActionLong));
    }

    public void notifyToService() {
    }


    /**
     * Loads the app list for one app dialog; mID carries the id of the select-app button through
     * to showDialogSelectApp.
     */
    class AppLoader extends AsyncTask<Void, Void, Void> {
        private int mID;

        public AppLoader(int id)
        {
            mID = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared on the UI thread before the background step, so a second load does not
            // append to the first.
            appList.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            PackageManager pm = getApplicationContext().getPackageManager();
            // ACTION_MAIN with CATEGORY_LAUNCHER matches launcher entry activities; an app with
            // two such activities yields two entries, each with its own activity name.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> allApps = GestureActivity.this.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
            for(ResolveInfo ri:allApps) {
                AppInfo app = new AppInfo();
                Log.e("XXXXXX", "ACTIVITY " + ri.activityInfo.name);
                // Label, package and activity name all come from the same ResolveInfo, so a saved
                // activity name can later be matched by indexOf in showDialogSelectApp.
                app.setName(ri.loadLabel(pm).toString());
                app.setPackageName(ri.activityInfo.packageName);
                app.setActivityLaunch(ri.activityInfo.name);
                appList.add(app);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Sorting uses String.compareTo, which is case-sensitive: "Zoom" sorts before "apple"
            // because uppercase letters have lower char values. The dialog opens only after the
            // list is complete and ordered.
            Collections.sort(appList, new Comparator<AppInfo>() {
                public int compare(AppInfo v1, AppInfo v2) {
                    return v1.getName().compareTo(v2.getName());
                }
            });
            showDialogSelectApp(mID);
        }

    }
}
