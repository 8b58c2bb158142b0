/*
 * Supplies the search-result rows. Row 0 echoes the keyword as '@' plus queryText, and each later
 * row shows friendNames[position - 1]. Rows are inflated from friend_line_layout through a context
 * that is held weakly.
 */
package com.renvozo.kankan.mtxx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.renvozo.kankan.R;

final class FriendsListAdapter extends BaseAdapter {
    final SinaFriendsActivity activity;
    /**
     * Held weakly so that the adapter alone does not keep the context reachable; getView expects
     * it to still be alive.
     */
    private final WeakReference contextRef;

    private FriendsListAdapter(SinaFriendsActivity activity, Context context) {
        this.activity = activity;
        this.contextRef = new WeakReference(context);
    }

    FriendsListAdapter(SinaFriendsActivity activity, Context context, byte tag) {
        this(activity, context);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter
     * #getCount()
     */
    @Override
    public final int getCount() {
        // One extra row for the keyword echo, so three names give four rows; friendNames must be
        // non-null, which FriendsHandler checks first.
        return activity.friendNames.length + 1;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter
     * #getItem(int)
     */
    @Override
    public final Object getItem(int position) {
        // The position stands in for the item, so callers such as FriendItemClickListener read the
        // row's TextView to get the name.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter
     * #getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter
     * #getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; a new row is inflated on every call.
        View itemView = View.inflate((Context) contextRef.get(), R.layout.friend_line_layout, null);
        TextView txtContent = (TextView) itemView;

        if (position == 0) {
            txtContent.setText("@" + activity.queryText);
        } else {
            txtContent.setText(activity.friendNames[position - 1]);
        }
        // Row height is 50 times ShareState.scaleFactor, truncated to int; a factor of 1.5 gives
        // 75 pixels.
        txtContent.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) (50.0F * ShareState.scaleFactor)));
        return itemView;
    }

}
