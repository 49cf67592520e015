/*
 * Hooks telling a view holder when dragging starts and ends.
 */
package com.calrinia.iosphonex.helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
