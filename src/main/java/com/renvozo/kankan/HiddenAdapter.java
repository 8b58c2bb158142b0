/*
 * Lists the folders hidden from the gallery, one row per HiddenItem, with a thumbnail, the name
 * and count, the path and an unhide button. Items are appended with addItem and appear after
 * refresh. Each bind gives the row's button a new UnhideClickListener that carries the row
 * position. On a click, that listener acts on the item at that position in the activity's adapter.
 */
package com.renvozo.kankan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.kankan.mtxx.ShareState;

import java.util.ArrayList;

final class HiddenAdapter extends BaseAdapter {

    /**
     * Outer field.
     */
    final HideActivity activity;
    /**
     * A raw ArrayList holding HiddenItem objects; getItem and getView cast each element back.
     */
    ArrayList items;
    LayoutInflater inflater;

    HiddenAdapter(HideActivity activity, LayoutInflater inflater) {
        items = new ArrayList();
        this.activity = activity;
        this.inflater = inflater;
    }

    public final void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Add item.
     */
    public final void addItem(HiddenItem item) {
        items.add(item);
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int i) {
        // Returns the HiddenItem itself; an index out of range throws IndexOutOfBoundsException.
        return (HiddenItem) items.get(i);
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int index, View view, ViewGroup viewGroup) {
        HiddenItem item = (HiddenItem) items.get(index);
        HiddenViewHolder holder;
        if (view == null) {
            // The holder keeps a reference to the owning activity and is stored in the view's tag
            // for reuse.
            holder = new HiddenViewHolder(activity);

            view = inflater.inflate(com.renvozo.kankan.R.layout.hidden_image_item, null);
            holder.thumbnail = (ListPickerItem) view.findViewById(com.renvozo.kankan.R.id.thumbnail_hidden);

            // The square thumbnail size is picked from screen width times height; for example,
            // 153600 gives 96 by 96. Any other product keeps the inflated size.
            if (ShareState.displayWidth * ShareState.displayHeight == 153600)
                holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(96, 96));
            else if (ShareState.displayWidth * ShareState.displayHeight == 384000)
                holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(142, 142));
            else if (ShareState.displayWidth * ShareState.displayHeight == 518400) {
                holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(165, 165));
            }

            holder.nameText = (TextView) view.findViewById(com.renvozo.kankan.R.id.name_text_hidden);
            holder.pathText = (TextView) view.findViewById(com.renvozo.kankan.R.id.path_text_hidden);
            holder.unhideButton = (Button) view.findViewById(com.renvozo.kankan.R.id.unhide_button);

            view.setTag(holder);
        } else {
            holder = (HiddenViewHolder) view.getTag();
        }

        holder.thumbnail.setOverlayResource(item.placeholderRes);
        // The bitmap is set on every bind, so a recycled row does not keep the previous folder's
        // thumbnail.
        holder.thumbnail.setImageBitmap(item.thumbnail);

        String name = (new StringBuilder(String.valueOf(item.name))).append(" (").append(item.count).append(")").toString();
        holder.nameText.setText(name);
        holder.nameText.setTextSize(15.0F);
        // The path line starts with a fixed label prefix.
        String path = "\u8DEF\u5F84\uFF1A" + item.path;
        holder.pathText.setText(path);
        // A new listener is set on each bind, so a recycled row's button uses the position the row
        // now shows, not the one it was first built for.
        holder.unhideButton.setOnClickListener(new UnhideClickListener(this, index));
        return view;
    }

}
