/*
 * Lets the user pick which app counts as the music app. Apps with broadcast receivers for the
 * media-button intent are loaded off the main thread, sorted by label and shown in a list. The
 * package saved earlier is highlighted once loading ends. Tapping an entry stores its label,
 * package and receiver class name under the music_app_* preferences and closes the activity.
 */
package com.calrinia.iosphonex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.SmartApplication;
import com.calrinia.iosphonex.adapter.MusicAppAdapter;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.datamodel.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MusicAppActivity extends Activity {

    //Data
    private ArrayList<AppInfo> appList = new ArrayList<>();
    /**
     * Filled only by the background task; the adapter's own list, appList, is changed only on the
     * main thread in onPostExecute.
     */
    private ArrayList<AppInfo> appList_buff = new ArrayList<>();
    private MusicAppAdapter adapter;
    private RelativeLayout loadingContainer;

    private ListView lvApp;

    public static final String ADD_APP_KEY = "add_app_key";
    public static final String EXTRA_IS_LAUNCH_APP = "lauch_app";


    //Support
    private SmartApplication mApp;

    private LinearLayout native_music;

    private String musicAppName;
    private String musicAppPkg;
    private String musicAppAct;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_app);
        MainActivity.loadBannerAds(this);


        mApp = (SmartApplication) getApplicationContext();

        mApp.loadDataList();


        loadingContainer = findViewById(R.id.loading_container);
        ((TextView) this.findViewById(R.id.tv_app_title)).setText("Choose music app");
        lvApp = findViewById(R.id.app_app_gv_icon_app);
        // The adapter wraps appList itself, so items added later show up after
        // notifyDataSetChanged.
        adapter = new MusicAppAdapter(this, R.layout.custom_music_app_layout, appList);
        lvApp.setAdapter(adapter);
        // musicAppPkg is assigned below, after the task starts. This is still in time because
        // onPostExecute runs on the main thread only after onCreate returns, so the saved package
        // is already set when the task reads it.
        new AppLoader().execute();

        musicAppName = AppPreferencesUtils.getInstance(this).getString("music_app_name", "");
        musicAppPkg = AppPreferencesUtils.getInstance(this).getString("music_app_package", "");
        musicAppAct = AppPreferencesUtils.getInstance(this).getString("music_app_activity", "");
        // Position i indexes appList, which backs the adapter's rows; while loading is still
        // running the list is empty, so there is nothing to tap.
        lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AppPreferencesUtils.getInstance(MusicAppActivity.this).setString("music_app_name", appList.get(i).getName());
                AppPreferencesUtils.getInstance(MusicAppActivity.this).setString("music_app_package", appList.get(i).getPackageName());
                AppPreferencesUtils.getInstance(MusicAppActivity.this).setString("music_app_activity", appList.get(i).getActivityLaunch());
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    class AppLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            appList_buff.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            final PackageManager pm = getApplicationContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            // Queries receivers of ACTION_MEDIA_BUTTON, so an app with more than one such receiver
            // yields one entry per receiver. activityInfo.name here is the receiver class, and
            // that is what gets saved as music_app_activity.
            ArrayList<ResolveInfo> pkgAppsList = (ArrayList<ResolveInfo>) getApplicationContext().getPackageManager().queryBroadcastReceivers(intent, 0);
            for (ResolveInfo info : pkgAppsList) {
                AppInfo app = new AppInfo();
                app.setName(info.loadLabel(pm).toString());
                app.setIcon(info.loadIcon(pm));
                app.setPackageName(info.activityInfo.packageName);
                app.setActivityLaunch(info.activityInfo.name);
                appList_buff.add(app);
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
            // Sorting before the copy keeps the index passed to setSelected_index equal to the row
            // position. If several entries share the saved package, the last one's index wins.
            Collections.sort(appList_buff, new SortAppName());
            for (int i = 0; i < appList_buff.size(); i++) {
                AppInfo app = appList_buff.get(i);
                appList.add(app);
                if (musicAppPkg.equals(app.getPackageName())){
                    adapter.setSelected_index(i);
                }
            }
            adapter.notifyDataSetChanged();
            // The loading overlay is hidden even when no receivers were found, which leaves an
            // empty list.
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Orders by String.compareTo, which is case-sensitive: "Zed" sorts before "apple" because
     * uppercase letters have lower code points.
     */
    class SortAppName implements Comparator<AppInfo> {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    }
}
