/*
 * Fills a list of apps, one row per AppInfo, showing its name and icon. getView inflates the given
 * layout only when no recycled view is passed in, and stores the two child views in an
 * AppViewHolder tag so reused rows skip the lookups.
 */
package com.calrinia.iosphonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.datamodel.AppInfo;

import java.util.ArrayList;

public class AppAdapter extends ArrayAdapter<AppInfo> {

    Context context;
    int layout_id;
    ArrayList<AppInfo> appList;
    Integer[] data;

    public AppAdapter(Context context, int resource, ArrayList<AppInfo> objects) {
        super(context, resource, objects);
        // The same list handed to the ArrayAdapter, so rows are read from the list the base class
        // counts.
        appList = objects;
        this.context = context;
        layout_id = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout's root layout params are not applied.
            convertView = inflater.inflate(layout_id, null);
            viewHolder = new AppViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.custom_button_layout_text);
            viewHolder.ivIcon = convertView.findViewById(R.id.custom_button_layout_img);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows carry their holder in the tag set when they were first inflated.
            viewHolder = (AppViewHolder) convertView.getTag();
        }
        AppInfo appInfo = appList.get(position);
        viewHolder.tvName.setText(appInfo.getName());
        viewHolder.ivIcon.setImageDrawable(appInfo.getIcon());
        return convertView;
    }

    private static class AppViewHolder {
        TextView tvName;
        ImageView ivIcon;
    }
}
