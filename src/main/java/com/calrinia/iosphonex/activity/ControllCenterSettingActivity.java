/*
 * Lets the user choose and order the control-center actions. The saved chosen list is shown first,
 * then a null separator, then every launcher app and built-in action not already chosen. onCreate
 * loads the chosen list from the application object, binds the adapter and drag helper to
 * items_container, and starts AppLoader. AppLoader fills items_moreapps, then sorts and merges
 * both lists for display. Taps go through insertToList, which moves an item across the separator,
 * rebuilds the merged list and saves it.
 */
package com.calrinia.iosphonex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.SmartApplication;
import com.calrinia.iosphonex.adapter.ActionSettingAdapter;
import com.calrinia.iosphonex.database.ACTION;
import com.calrinia.iosphonex.datamodel.ActionItem;
import com.calrinia.iosphonex.helper.OnStartDragListener;
import com.calrinia.iosphonex.helper.SimpleItemTouchHelperCallback;
import com.calrinia.iosphonex.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ControllCenterSettingActivity extends Activity implements OnStartDragListener {
    private RecyclerView recyclerView;
    private ItemTouchHelper mItemTouchHelper;
    private ActionSettingAdapter actionSettingAdapter;
    private ArrayList<ActionItem> items;
    /**
     * The one list the adapter displays. mergeListView refills it in place, so the reference given
     * to the adapter stays the one shown.
     */
    private ArrayList<ActionItem> items_container = new ArrayList<>();
    /**
     * Actions not currently chosen. AppLoader adds to it on a background thread, and insertToList
     * changes it on the main thread.
     */
    private ArrayList<ActionItem> items_moreapps = new ArrayList<>() ;
    private SmartApplication mApp;
    private RelativeLayout loadingContainer;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_setting);
        loadingContainer = findViewById(R.id.loading_container);
        mApp = (SmartApplication) getApplicationContext();
        // The data list is loaded before the chosen actions are read from the application object.
        mApp.loadDataList();
        items = mApp.getActionListFavor();
        actionSettingAdapter = new ActionSettingAdapter(this, this, items_container);
        recyclerView = findViewById(R.id.cc_setting_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(actionSettingAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(actionSettingAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        // Until AppLoader's onPostExecute runs, items_container stays empty and the loading
        // container stays visible.
        new AppLoader().execute();
        MainActivity.loadBannerAds(this);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    public void mergeListView(){
        items_container.clear();
        for (ActionItem itemm : items)
            items_container.add(itemm);
        // The null entry marks the boundary between chosen and unchosen items. With 5 chosen items
        // it sits at index 5, and the first unchosen item is at index 6.
        items_container.add(null);
        for (ActionItem itemm : items_moreapps)
            items_container.add(itemm);
    }

    public ArrayList<ActionItem> splitList(){
        ArrayList<ActionItem> items = new ArrayList<>();
        boolean isOther = false;
        // Items before the null are marked checked and returned in their current container order.
        // Items after it are unchecked and dropped. If there is no null, every item counts as
        // chosen.
        for (ActionItem itemm : items_container){
            if (itemm == null){
                isOther = true;
                continue;
            }
            if (isOther)
                itemm.setChecked(false);
            else{
                itemm.setChecked(true);
                items.add(itemm);
            }
        }
        Log.d("TEST", "SPLIT : " + items.size());
        return items;
    }


    public void saveList(){
        // items is replaced with the freshly split list, so the next tap compares positions
        // against it.
        this.items = splitList();
        mApp.saveList(items);
        AppUtils.startServiceUpdate(this);
        AppUtils.startService(this);
    }

    public void insertToList(int pos){
        ActionItem item = items_container.get(pos);
        // With 5 chosen items, positions 0 to 4 are chosen and positions 6 and up are unchosen, so
        // a larger position means the tapped item is being added.
        if (pos > getSelectedSize()){
            /**
             * Add item
             */
            if (items.size() >= 8)
                return;
            // Additions stop once 8 items are chosen, and each new item is appended to the end of
            // the chosen list.
            item.setChecked(true);
            items.add(item);
            items_moreapps.remove(item);
            mergeListView();
        }else{
            /**
             * Remove Item
             */
            if (items.size() <= 4)
                return;
            // Removals stop at 4, so at least four chosen items remain. The removed item is then
            // sorted back into place among the unchosen ones.
            item.setChecked(false);
            items_moreapps.add(item);
            items.remove(item);
            Collections.sort(items_moreapps, new SortAppName());
            for (ActionItem itemx : items_moreapps)
                Log.d("TEST", "Remove: "+itemx.getAction() + " " + itemx.getName());
            mergeListView();
        }
        actionSettingAdapter.notifyDataSetChanged();
        // The change is persisted and the services are restarted on every accepted tap.
        saveList();
    }

    public int getSelectedSize(){
        return items.size();
    }


    // Non-app actions first, launchable apps (action 2000) last, each group sorted by name
    class SortAppName implements Comparator<ActionItem>{

        @Override
        public int compare(ActionItem lhs, ActionItem rhs) {
            if (lhs.getAction() != ACTION.LAUNCH_APP_KEY && rhs.getAction() == ACTION.LAUNCH_APP_KEY)
                return -1;
            if (lhs.getAction() == ACTION.LAUNCH_APP_KEY && rhs.getAction() != ACTION.LAUNCH_APP_KEY)
                return 1;
            // Within a group, names use case-sensitive String.compareTo, so "Zoom" sorts before
            // "apple".
            return lhs.getName().compareTo(rhs.getName());
        }
    }

    class AppLoader extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final PackageManager packageManager = getApplicationContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Every activity that appears in the launcher becomes a launch-app action carrying its
            // label, icon, package and class name.
            List<ResolveInfo> availableActivities = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
            for(ResolveInfo ri:availableActivities){
                    ActionItem item = new ActionItem(ACTION.LAUNCH_APP_KEY, ri.loadLabel(packageManager).toString(), ri.loadIcon(packageManager), ri.activityInfo.packageName, ri.activityInfo.name, false);
                // Apps already chosen are skipped, as judged by ActionItem equality.
                // onProgressUpdate only calls its superclass, so publishProgress has no visible
                // effect here.
                if (!items.contains(item)){
                    items_moreapps.add(item);
                    publishProgress();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs on the UI thread after the scan. Built-in actions not chosen are added,
            // then the whole unchosen list is sorted, merged behind the separator and displayed.
            for (ActionItem item : ACTION.getActionList())
                if (!items.contains(item))
                    items_moreapps.add(item);
            Collections.sort(items_moreapps, new SortAppName());
            mergeListView();
            actionSettingAdapter.notifyDataSetChanged();
            loadingContainer.setVisibility(View.GONE);
        }
    }


}
