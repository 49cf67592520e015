/*
 * Fills a list of apps with name and icon, and marks at most one row, the one at selected_index,
 * with a tinted checkmark. getView reuses recycled rows through an AppViewHolder stored as the
 * view tag, so each bind must set every field, including the checkmark's visibility.
 */
package com.calrinia.iosphonex.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.datamodel.AppInfo;

import java.util.ArrayList;

public class MusicAppAdapter extends ArrayAdapter<AppInfo> {

    Context context;
    int layout_id;
    ArrayList<AppInfo> appList;
    Integer[] data;
    /**
     * The default is -1, so no row is marked until setSelected_index is called.
     */
    int selected_index = -1;

    public MusicAppAdapter(Context context, int resource, ArrayList<AppInfo> objects) {
        super(context, resource, objects);
        appList = objects;
        this.context = context;
        layout_id = resource;
    }

    /**
     * Only stores the index; rows show the change the next time getView draws them.
     */
    public void setSelected_index(int selected_index) {
        this.selected_index = selected_index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout_id, null);
            viewHolder = new AppViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.custom_button_layout_text);
            viewHolder.ivIcon = convertView.findViewById(R.id.custom_button_layout_img);
            viewHolder.ivDone = convertView.findViewById(R.id.custom_button_layout_iv_done);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) convertView.getTag();
        }
        AppInfo appInfo = appList.get(position);
        viewHolder.tvName.setText(appInfo.getName());
        viewHolder.ivIcon.setImageDrawable(appInfo.getIcon());
        // Other rows hide the checkmark with GONE, so a recycled view never keeps a mark from an
        // earlier row.
        if (position == selected_index) {
            viewHolder.ivDone.setVisibility(View.VISIBLE);
            // The checkmark drawable is multiplied by the action_bar color.
            viewHolder.ivDone.getDrawable().setColorFilter(context.getResources().getColor(R.color.action_bar), PorterDuff.Mode.MULTIPLY);
        } else {
            viewHolder.ivDone.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class AppViewHolder {
        TextView tvName;
        ImageView ivIcon,ivDone;
    }
}
