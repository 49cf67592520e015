/*
 * Rebuilds the grid from a fresh listing of the folder each time initAdapter runs. That happens
 * when the view is created and whenever the host activity receives either of two custom broadcast
 * actions. Each file becomes a ScreenShotObj holding its path and name. The header shows the
 * count, and an empty message appears when there are none.
 */
package com.calrinia.iosphonex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.adapter.ScreenShotsAdapter;
import com.calrinia.iosphonex.database.ScreenShotObj;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows saved screenshots from Pictures/Screenshots by Assistive Touch on external storage in a
 * three-column grid.
 */
public class ScreenShotFragment extends Fragment {
    /**
     * A new list instance is made on each refresh, so a reference taken earlier goes stale.
     */
    public ArrayList<ScreenShotObj> list;
    private View view;
    private RecyclerView rvSS;
    private ScreenShotsAdapter screenShotsAdapter;
    private TextView tvNoItem, tvAllPicture;
    private String TAG = ScreenShotFragment.class.getName();
    private MyReceiverScreenShot myReceiver;

    public ScreenShotFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty; nothing reads it.
     */
    public static ScreenShotFragment newInstance() {
        Bundle args = new Bundle();
        ScreenShotFragment fragment = new ScreenShotFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tab_ss, container, false);

        rvSS = view.findViewById(R.id.gv_ss_fragment);
        tvNoItem = view.findViewById(R.id.tv_no_item_ss);
        tvAllPicture = view.findViewById(R.id.tv_all_picture);
        // The receiver is registered on the host activity and removed in onDestroyView.
        registerReceiver();
        initAdapter();
        return view;
    }

    /**
     * RECEIVER UPDATE SCREEN SHOT
     */

    private void registerReceiver(){
        myReceiver= new MyReceiverScreenShot();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Update_Adapter");
        filter.addAction("Update_Adapter_When_Backa");
        getActivity().registerReceiver(myReceiver, filter);

    }

    /**
     * Each call makes a new layout manager and a new adapter rather than updating the old ones.
     * With five files, for example, the header reads the all_video text, then 5, then the picture
     * text.
     */
    public void initAdapter() {
        list = new ArrayList<>();
        setFile();
        rvSS.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        screenShotsAdapter = new ScreenShotsAdapter(list, getActivity());
        rvSS.setAdapter(screenShotsAdapter);
        screenShotsAdapter.setList(list);
        if(list.size() ==0){
            tvNoItem.setVisibility(View.VISIBLE);
            tvNoItem.setText("No item screenshots");
        }else{
            tvNoItem.setVisibility(View.GONE);
        }
        tvAllPicture.setText(getResources().getString(R.string.all_video)+" "+list.size() +" "+getResources().getString(R.string.picture));
        screenShotsAdapter.notifyDataSetChanged();
    }

    /**
     * mkdirs makes sure the folder exists before it is listed. If listFiles returns null, the
     * NullPointerException is caught and the list stays empty. Every entry is added, whatever its
     * type, in the order listFiles returns them.
     */
    private void setFile() {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/"
                    + Environment.DIRECTORY_PICTURES + "/Screenshots by Assistive Touch/");
            file.mkdirs();

            File[] listFile = file.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                list.add(new ScreenShotObj(listFile[i].getPath(), listFile[i].getName()));
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Nhan broadcast them file
     */
    private class MyReceiverScreenShot extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initAdapter();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering is wrapped in a try block, so a receiver that is not registered only logs
        // its exception.
        try {
            getActivity().unregisterReceiver(myReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
