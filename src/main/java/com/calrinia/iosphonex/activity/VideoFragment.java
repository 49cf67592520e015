package com.calrinia.iosphonex.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.adapter.AdapterListVideoRecycle;
import com.calrinia.iosphonex.database.DBHelper;
import com.calrinia.iosphonex.database.Videos;
import com.calrinia.iosphonex.datamodel.RecordingItem;
import com.calrinia.iosphonex.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the saved recordings from DBHelper. items and arrVideo hold the same rows in the same
 * order, so one index removes a deleted video from both.
 */
public class VideoFragment extends Fragment implements AdapterListVideoRecycle.CommucationAdapter {

    private RecyclerView rvVideo;
    private AdapterListVideoRecycle adapterListVideo;
    private ArrayList<Videos> arrVideo;
    private List<RecordingItem> items;
    private DBHelper dbHelper;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        rvVideo = view.findViewById(R.id.rv_video);
        dbHelper = new DBHelper(getActivity());
        initAdapter();
        return view;
    }

    private void initAdapter() {
        items = dbHelper.getAllItems();
        arrVideo = new ArrayList<>();
        for (RecordingItem item : items) {
            // The size shown is the file's own length; type 2 is the adapter's video row.
            arrVideo.add(new Videos(item.getId(), item.getName(), item.getFilePath(),
                    Utils.getFileSize(getActivity(), item.getFilePath()), new Date(item.getTime()), 2));
        }
        adapterListVideo = new AdapterListVideoRecycle(arrVideo, getActivity());
        adapterListVideo.setCommucationAdapter(this);
        rvVideo.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvVideo.setAdapter(adapterListVideo);
    }

    /**
     * index is the list index. The file (if still there) and the database row go, then the row.
     */
    @Override
    public void onClickDeleteBtn(String urlVideo, int index) {
        Utils.deleteFile(getActivity(), items.remove(index), dbHelper);
        arrVideo.remove(index);
        adapterListVideo.notifyDataSetChanged();
    }
}
