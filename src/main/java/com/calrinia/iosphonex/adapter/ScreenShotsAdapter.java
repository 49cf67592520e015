/*
 * Shows screenshot thumbnails in a RecyclerView, one row per ScreenShotObj, loaded by path with
 * Glide. Tapping a thumbnail saves its path in preferences under "PATH" and opens PictureActivity
 * with the path, the row position, the image name and a marker naming this adapter as the caller.
 * setList swaps the backing list reference only, so the caller controls when the view is
 * refreshed.
 */
package com.calrinia.iosphonex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.PictureActivity;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.database.ScreenShotObj;
import com.calrinia.iosphonex.util.PreferenceUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class ScreenShotsAdapter extends RecyclerView.Adapter {

    private ArrayList<ScreenShotObj> list;

    private Context mContext;
    private View view;

    public ScreenShotsAdapter(ArrayList<ScreenShotObj> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from( mContext).inflate(R.layout.item_ss, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        // A row whose path is the empty string skips the Glide load entirely.
        if (!list.get(position).getPath().equals("")) {
            Glide.with(mContext)
                    .load(list.get(position).getPath())
                    .asBitmap()
                    .placeholder(R.drawable.ic_launcher_background)
                    .into(myHolder.ivSS);
        }
        // The position is captured at bind time, but path and name are reread from the list at tap
        // time.
        myHolder.ivSS.setOnClickListener(v -> {
            String imagePath = list.get(position).getPath();
            String imageName = list.get(position).getNameImage();
            // The path is saved before the activity starts, so it can be read back from
            // preferences as well as from the extra.
            PreferenceUtils.save("PATH", imagePath, mContext);
            Intent intent = new Intent(mContext, PictureActivity.class);
            intent.putExtra(Constants.PICTURE, imagePath);
            intent.putExtra("Position", position);
            intent.putExtra("Name_Image", imageName);
            // The SCREENSHOT_COMPLETE extra carries "ScreenShotsAdapter" to tell PictureActivity
            // where it was opened from.
            intent.putExtra(Constants.SCREENSHOT_COMPLETE, "ScreenShotsAdapter");
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class MyHolder extends RecyclerView.ViewHolder {
        public RoundedImageView ivSS;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            ivSS = itemView.findViewById(R.id.iv_sss);
        }
    }
    /**
     * Replaces the reference without a notify call.
     */
    public void setList(ArrayList<ScreenShotObj> list) {
        this.list = list;
    }
}
