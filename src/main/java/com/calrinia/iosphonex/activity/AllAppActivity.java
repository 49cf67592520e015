/*
 * Builds a picker of installed launcher activities and stores the chosen one in a favourite slot.
 * onCreate loads the favourites first, reads the slot index from the intent, then queries and
 * sorts the launcher entries for AppAdapter. A tap changes the favourite object in place, saves
 * the whole favourite list and then starts the service update, so the service reads the saved
 * list.
 */
package com.calrinia.iosphonex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.SmartApplication;
import com.calrinia.iosphonex.adapter.AppAdapter;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.datamodel.ActionItem;
import com.calrinia.iosphonex.datamodel.AppInfo;
import com.calrinia.iosphonex.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the launcher apps under the title from all_app_title. The app picked is stored in the
 * favourite at index_click (package and activity), the list is saved and the service is told to
 * reload it.
 */
public class AllAppActivity extends Activity {

    private ArrayList<AppInfo> appList = new ArrayList<>();
    private SmartApplication mApp;
    /**
     * Slot in getActionListFavor to overwrite; -1 when the intent carries no index.
     */
    private int indexClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_app);

        mApp = (SmartApplication) getApplicationContext();
        // Loaded before any tap, so the click handler reads the stored favourites.
        mApp.loadDataList();
        indexClick = getIntent().getIntExtra(Constants.INTENT_EXTRA.ALL_APP_INDEX_CLICK, -1);
        ((TextView) findViewById(R.id.tv_app_title)).setText(getIntent().getStringExtra(Constants.INTENT_EXTRA.ALL_APP_TITLE));

        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // One entry per launcher activity, so an app with two launcher activities is listed twice,
        // with different activity names.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            AppInfo app = new AppInfo();
            app.setName(info.loadLabel(pm).toString());
            app.setIcon(info.loadIcon(pm));
            app.setPackageName(info.activityInfo.packageName);
            app.setActivityLaunch(info.activityInfo.name);
            appList.add(app);
        }
        // Case-insensitive by label, so "apple" sorts before "Banana".
        Collections.sort(appList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        ListView lvApp = findViewById(R.id.all_app_lv);
        lvApp.setAdapter(new AppAdapter(this, R.layout.custom_app_layout, appList));
        lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is the object held in the application's list, so saving that same list
                // persists the change.
                ActionItem item = mApp.getActionListFavor().get(indexClick);
                item.setPackageName(appList.get(i).getPackageName());
                item.setActivityLaunch(appList.get(i).getActivityLaunch());
                mApp.saveList(mApp.getActionListFavor());
                // Started only after saving, so the service reloads the new package and activity.
                AppUtils.startServiceUpdate(AllAppActivity.this);
                finish();
            }
        });
    }
}
