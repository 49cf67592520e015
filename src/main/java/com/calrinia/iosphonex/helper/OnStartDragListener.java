/*
 * Callback receiving the view holder whose drag should start.
 */
package com.calrinia.iosphonex.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
