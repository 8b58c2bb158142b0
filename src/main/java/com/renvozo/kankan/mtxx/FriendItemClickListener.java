/*
 * Turns a tap on a friend row into the picker's result. It reads the tapped row's text, removes
 * its first '@', adds the name to atQueue, and returns it to the caller as the "name" extra before
 * finishing the activity.
 */
package com.renvozo.kankan.mtxx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class FriendItemClickListener implements AdapterView.OnItemClickListener {
    final SinaFriendsActivity activity;

    private FriendItemClickListener(SinaFriendsActivity activity) {
        this.activity = activity;
    }

    FriendItemClickListener(SinaFriendsActivity activity, byte tag) {
        this(activity);
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener
     * #onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public final void onItemClick(AdapterView adapter, View view, int index, long id) {
        try {
            int pos = activity.friendsList.getFirstVisiblePosition();
            // getChildAt counts only the rows on screen, so the adapter index is shifted by the
            // first visible position; for example, index 12 with first visible position 10 reads
            // child 2.
            TextView text = (TextView) activity.friendsList.getChildAt(index - pos);
            String targetText = "";
            String outText = text.getText().toString();
            // A blank row, such as the empty first entry of displayNames, is ignored and the
            // screen stays open.
            if (text.getText().toString().trim().length() > 0) {
                targetText = outText;
                targetText = targetText.replaceFirst("@", "");
                activity.atQueue.addUnique(targetText);
                Intent intent = new Intent();
                intent.putExtra("name", targetText);
                activity.setResult(Activity.RESULT_CANCELED, intent);
                activity.finish();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
