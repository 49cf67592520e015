/*
 * Binds the activity's shared list into two row kinds and turns row events into list changes.
 * Non-null entries show icon, name, an add/remove button and a drag handle; null entries show the
 * separator. The add/remove button calls back into the activity, which must be a
 * ControllCenterSettingActivity because mContext is cast to it. A long press on the handle starts
 * a drag. The touch helper's moves swap entries in the shared list, and the end of a drag saves
 * it.
 */
package com.calrinia.iosphonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.ControllCenterSettingActivity;
import com.calrinia.iosphonex.datamodel.ActionItem;
import com.calrinia.iosphonex.helper.ItemTouchHelperAdapter;
import com.calrinia.iosphonex.helper.ItemTouchHelperViewHolder;
import com.calrinia.iosphonex.helper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the activity's container list as it is: the selected actions, the null separator, then
 * the rest. The list is kept, not copied, so the activity's refills show after a notify.
 */
public class ActionSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Row kinds from getItemViewType: an item row, or the separator for a null entry.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private Context mContext;
    private OnStartDragListener mDragStartListener;
    private ArrayList<ActionItem> mItems;

    public ActionSettingAdapter(Context context, OnStartDragListener dragStartListener, ArrayList<ActionItem> items) {
        mContext = context;
        mDragStartListener = dragStartListener;
        mItems = items;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the separator; every other entry is an action row.
        return mItems.get(position) == null ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SEPARATOR)
            return new SeparatorViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_action_setting_separator, parent, false));
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_action_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Separator rows have nothing to bind.
        if (!(holder instanceof ItemViewHolder))
            return;
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        ActionItem item = mItems.get(position);
        itemHolder.ivIcon.setImageDrawable(item.getIcon());
        itemHolder.tvName.setText(item.getName());
        // Checked (selected) actions show the remove icon; the rest show the add icon.
        itemHolder.ivAddRemove.setImageResource(item.isChecked() ? R.drawable.ic_fav_remove : R.drawable.ic_fav_add);
        // The position is read when the button is tapped, not when the row is bound, because drags
        // move rows without rebinding them.
        itemHolder.ivAddRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ControllCenterSettingActivity) mContext).insertToList(itemHolder.getAdapterPosition());
            }
        });
        itemHolder.ivHandle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A drag starts only from the handle, so long presses elsewhere on the row do
                // nothing.
                mDragStartListener.onStartDrag(itemHolder);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The swap changes the activity's list itself, so order and separator position follow the
        // drag before saveList runs. The separator can be swapped like any row.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from the shared list too, so the activity sees the row gone.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        ImageView ivIcon, ivAddRemove, ivHandle;
        TextView tvName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.action_setting_icon);
            tvName = itemView.findViewById(R.id.action_setting_name);
            ivAddRemove = itemView.findViewById(R.id.action_setting_add_remove);
            ivHandle = itemView.findViewById(R.id.action_setting_handle);
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is being dragged.
            itemView.setAlpha(0.7f);
        }

        @Override
        public void onItemClear() {
            // The drag has ended: save the new order like an add or remove.
            ((ControllCenterSettingActivity) mContext).saveList();
        }
    }

    /**
     * Its callbacks do nothing, so the touch helper can call them on any holder.
     */
    public class SeparatorViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public SeparatorViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }
}
