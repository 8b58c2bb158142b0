/*
 * Feeds a grid of effect buttons from two parallel arrays of drawable and string resources, where
 * entry i of each array makes up cell i. getView reuses or inflates a cell, sets the icon as the
 * background, and lays a highlight image on top only for the selected cell. The position serves as
 * both the item and the id.
 */
package com.renvozo.kankan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class EffectGridAdapter extends BaseAdapter {
    /**
     * Must match labelIds in length and order: getCount uses this array's length, and getView
     * indexes both arrays with the same position.
     */
    private final Integer iconIds[] = {
            Integer.valueOf(R.drawable.icon_beauty), Integer.valueOf(R.drawable.icon_cartoon), Integer.valueOf(R.drawable.icon_lovely), Integer.valueOf(R.drawable.icon_eyewrinkle), Integer.valueOf(R.drawable.icon_vintage), Integer.valueOf(R.drawable.icon_freckle), Integer.valueOf(R.drawable.icon_night), Integer.valueOf(R.drawable.icon_mouth), Integer.valueOf(R.drawable.icon_whitetooth), Integer.valueOf(R.drawable.sf_more)
    };
    private final Integer labelIds[] = {
            Integer.valueOf(R.string.grid_effect_beauty), Integer.valueOf(R.string.grid_effect_cartoon),
            Integer.valueOf(R.string.grid_effect_lovely), Integer.valueOf(R.string.grid_effect_spot),
            Integer.valueOf(R.string.grid_effect_vintage), Integer.valueOf(R.string.grid_effect_mole),
            Integer.valueOf(R.string.grid_effect_cape), Integer.valueOf(R.string.grid_effect_lipstick),
            Integer.valueOf(R.string.grid_effect_whiten), Integer.valueOf(R.string.grid_effect_download)
    };
    LayoutInflater inflater;
    /**
     * setSelectedIndex only stores the value; the highlight moves the next time getView binds the
     * affected cells.
     */
    private int selectedIndex;

    EffectGridAdapter(LayoutInflater layoutinflater) {
        selectedIndex = 0;
        inflater = layoutinflater;
    }

    public final void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    @Override
    public final int getCount() {
        return iconIds.length;
    }

    @Override
    public final Object getItem(int i) {
        return Integer.valueOf(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        View itemView = view;
        if (itemView == null)
            itemView = inflater.inflate(R.layout.grid_effect_button, null);
        ImageView imageview = (ImageView) itemView.findViewById(R.id.grid_effectImage);
        imageview.setBackgroundResource(iconIds[i].intValue());
        if (i == selectedIndex)
            imageview.setImageResource(R.drawable.image_pane_image);
        else
            imageview.setImageResource(0);
        TextView textview = (TextView) itemView.findViewById(R.id.grid_effect_text);
        textview.setText(labelIds[i].intValue());
        // Reapplied on every bind, in scaled pixels, the default unit of setTextSize.
        textview.setTextSize(14F);
        return itemView;
    }
}
