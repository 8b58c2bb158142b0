/*
 * Supplies the rows for the gallery picker's folder list. Each ImageItem is drawn either as a grid
 * cell or as a list row, chosen by GalleryPickerActivity.isGridView on every call. Items are
 * added, inserted or cleared through the adapter, and refresh must be called afterwards so the
 * view redraws. Whatever item is last in the list is drawn as the camera entry instead of a
 * folder. Row views are reused through a holder kept in each view's tag.
 */
package com.renvozo.kankan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.kankan.mtxx.ShareState;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

final class FileDialogAdapter extends BaseAdapter {
    static String TAG = "FileDialog";
    /**
     * Reads see a snapshot of the list, and each add, insert or clear copies the backing array.
     */
    CopyOnWriteArrayList<ImageItem> items;
    LayoutInflater inflater;

    /**
     * Starts with an empty list; getView uses the inflater for every new row it builds.
     */
    FileDialogAdapter(LayoutInflater inflater) {
        items = new CopyOnWriteArrayList();
        this.inflater = inflater;
    }

    /**
     * Fixed at 5, whatever the screen size.
     */
    public static int getColumnCount() {
        return 5;
    }

    /**
     * Called before a folder's context menu is built; the adapter keeps no per-menu state, so there
     * is nothing to reset.
     */
    public static void resetState() {
    }

    /**
     * Get path.
     */
    public final String getPath(int index) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
        return items.get(index).path;
    }

    /**
     * Refresh list.
     */
    public final void refresh() {
        // Only tells observers that the data changed; call it after addItem, insertItem or clear
        // so the view picks up the new list.
        notifyDataSetChanged();
    }

    /**
     * Insert item.
     */
    public final void insertItem(int index, ImageItem item) {
        // Shifts the item at index, and every later item, one place right. An index equal to the
        // size appends, and a larger one throws.
        items.add(index, item);
    }

    /**
     * Add item.
     */
    public final void addItem(ImageItem item) {
        // Appends at the end, so an item added after the camera entry takes over the last slot
        // that getView draws as the camera cell.
        items.add(item);
    }

    /**
     * Clear items.
     */
    public final void clear() {
        items.clear();
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int index) {
        // Returns the position itself, boxed, rather than the ImageItem at that position.
        return Integer.valueOf(index);
    }

    public final long getItemId(int index) {
        return (long) index;
    }

    /**
     * An out-of-range index binds nothing and returns the view as passed, which may be null.
     */
    public final View getView(int index, View view, ViewGroup parent) {
        if (index >= 0 && index < items.size()) {
            ImageItem item = items.get(index);
            if (GalleryPickerActivity.isGridView) {
                GridViewHolder holder;
                // A null view means there is nothing to recycle, so a new cell is inflated and its
                // child views are looked up once.
                if (view == null) {
                    holder = new GridViewHolder();
                    // Inflated without a parent, so the sizes below set the cell's layout params
                    // directly.
                    view = inflater.inflate(com.renvozo.kankan.R.layout.grid_picker_item, null);
                    holder.itemLayout = (LinearLayout) view.findViewById(com.renvozo.kankan.R.id.itemLayout);
                    holder.cameraLayout = (RelativeLayout) view.findViewById(com.renvozo.kankan.R.id.cameraLayout);
                    holder.item = (GalleryPickerItem) view.findViewById(com.renvozo.kankan.R.id.item);
                    holder.label = (TextView) view.findViewById(com.renvozo.kankan.R.id.label);
                    holder.cameraItem = (GalleryPickerItem) view.findViewById(com.renvozo.kankan.R.id.cameraItem);

                    // The cell size is chosen from the screen's pixel count, width times height.
                    // For example, a product of 384000 or 409920 gives 235 by 220. A product that
                    // matches none of the listed values keeps the inflated size.
                    if (ShareState.displayWidth * ShareState.displayHeight == 153600) {
                        holder.item.setLayoutParams(new LinearLayout.LayoutParams(158, 148));
                        holder.cameraItem.setLayoutParams(new RelativeLayout.LayoutParams(158, 148));
                    } else if (ShareState.displayWidth * ShareState.displayHeight == 384000 || ShareState.displayWidth * ShareState.displayHeight == 409920) {
                        holder.item.setLayoutParams(new LinearLayout.LayoutParams(235, 220));
                        holder.cameraItem.setLayoutParams(new RelativeLayout.LayoutParams(235, 220));
                    } else if(ShareState.displayWidth * ShareState.displayHeight == 614400) {
                        holder.item.setLayoutParams(new LinearLayout.LayoutParams(316, 296));
                        holder.cameraItem.setLayoutParams(new RelativeLayout.LayoutParams(316, 296));
                    } else if (ShareState.displayWidth * ShareState.displayHeight == 518400) {
                        holder.item.setLayoutParams(new LinearLayout.LayoutParams(275, 255));
                        holder.cameraItem.setLayoutParams(new RelativeLayout.LayoutParams(275, 255));
                    } else if(ShareState.displayWidth * ShareState.displayHeight == 921600 || ShareState.displayWidth * ShareState.displayHeight == 852480) {
                        holder.item.setLayoutParams(new LinearLayout.LayoutParams(360, 340));
                        holder.cameraItem.setLayoutParams(new RelativeLayout.LayoutParams(360, 340));
                    }

                    // The holder is stored only when the view is first inflated; recycled views
                    // read it back below.
                    view.setTag(holder);
                } else {
                    holder = (GridViewHolder) view.getTag();
                }

                // Every position except the last is a folder cell. The last position shows only
                // the camera cell, badged with that item's placeholder resource.
                if (index != items.size() - 1) {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.cameraLayout.setVisibility(View.INVISIBLE);

                    holder.item.setBadge(item.placeholderRes);
                    // The label is displayName followed by the count in brackets; for example,
                    // "Pics" with count 12 gives "Pics (12)".
                    String label = (new StringBuilder(String.valueOf(item.displayName))).
                            append(" (").append(item.count).append(")").toString();
                    holder.label.setText(label);

                    // A missing thumbnail is drawn as transparent, so a recycled cell does not
                    // keep the previous folder's image.
                    if (item.thumbnail != null)
                        holder.item.setImageBitmap(item.thumbnail);
                    else
                        holder.item.setImageResource(android.R.color.transparent);

                    // Asks for a new layout pass, because the new label text can change its size.
                    holder.label.requestLayout();
                } else{
                    // INVISIBLE, unlike GONE, keeps the hidden part's space, so the cell keeps its
                    // size in the grid.
                    holder.itemLayout.setVisibility(View.INVISIBLE);

                    holder.cameraLayout.setVisibility(View.VISIBLE);
                    holder.cameraItem.setBadge(item.placeholderRes);
                }

            } else {
                ListViewHolder holder;
                // List mode inflates its own layout and keeps a ListViewHolder in the tag,
                // separate from the grid holder.
                if (view == null) {
                    holder = new ListViewHolder();

                    view = inflater.inflate(com.renvozo.kankan.R.layout.list_picker_item, null);
                    holder.itemLayout = (LinearLayout) view.findViewById(com.renvozo.kankan.R.id.itemLayoutList);
                    holder.cameraLayout = (RelativeLayout) view.findViewById(com.renvozo.kankan.R.id.cameraLayoutList);
                    holder.item = (ListPickerItem) view.findViewById(com.renvozo.kankan.R.id.itemList);
                    holder.cameraImage = (ImageView) view.findViewById(com.renvozo.kankan.R.id.cameraItemList);

                    // List thumbnails are square; for example, 384000 gives 142 by 142. The
                    // products 409920 and 614400 have no case here and keep the inflated size.
                    if(ShareState.displayWidth * ShareState.displayHeight == 153600)
                        holder.item.setLayoutParams(new LinearLayout.LayoutParams(96, 96));
                    else if(ShareState.displayWidth * ShareState.displayHeight == 384000)
                        holder.item.setLayoutParams(new LinearLayout.LayoutParams(142, 142));
                    else if (ShareState.displayWidth * ShareState.displayHeight == 518400) {
                        holder.item.setLayoutParams(new LinearLayout.LayoutParams(165, 165));
                    } else if (ShareState.displayWidth * ShareState.displayHeight == 921600 || ShareState.displayWidth * ShareState.displayHeight == 852480) {
                        holder.item.setLayoutParams(new LinearLayout.LayoutParams(210, 210));
                    }

                    holder.nameText = (TextView) view.findViewById(com.renvozo.kankan.R.id.nameList);
                    holder.pathText = (TextView) view.findViewById(com.renvozo.kankan.R.id.pathList);
                    holder.dateText = (TextView) view.findViewById(com.renvozo.kankan.R.id.dataList);

                    view.setTag(holder);
                } else {
                    holder = (ListViewHolder) view.getTag();
                }

                // Same last-position rule as grid mode, but the camera row shows a fixed image and
                // nothing from the item is bound to it.
                if (index != items.size() - 1) {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.cameraLayout.setVisibility(View.INVISIBLE);

                    holder.item.setOverlayResource(item.placeholderRes);
                    if (item.thumbnail != null) {
                        holder.item.setImageBitmap(item.thumbnail);
                    } else {
                        holder.item.setImageResource(android.R.color.transparent);
                    }
                    String name = (new StringBuilder(String.valueOf(item.displayName))).
                            append(" (").append(item.count).append(")").toString();
                    holder.nameText.setText(name);
                    // The text size is set to 15 sp again on every bind.
                    holder.nameText.setTextSize(15.0F);
                    // The path line and the date line each start with a fixed label prefix.
                    String path = "\u8DEF\u5F84\uFF1A" + item.path;
                    holder.pathText.setText(path);

                    // dateTaken is read as milliseconds since the epoch, so 0 shows the epoch
                    // start; toLocaleString formats the date in the default locale and time zone.
                    Date date = new Date(item.dateTaken);
                    String data = "\u65F6\u95F4\uFF1A" + date.toLocaleString();
                    holder.dateText.setText(data);
                } else {
                    holder.itemLayout.setVisibility(View.INVISIBLE);
                    holder.cameraLayout.setVisibility(View.VISIBLE);

                }
            }
        }

        // Returns the same view that was bound, whether it was new or recycled.
        return view;
    }
}
