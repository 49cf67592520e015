/*
 * Callbacks that report item moves and dismissals by adapter position.
 */
package com.calrinia.iosphonex.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
