/*
 * Inserts an emoji into the Sina share text box when a grid cell is tapped. The tapped position
 * indexes both the activity's emojiTags and ImageGridAdapter.imageResIds, so the two arrays must
 * stay in the same order and cover every grid cell.
 */
package com.renvozo.kankan.mtxx;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;

import com.renvozo.kankan.tools.ImageGridAdapter;

public final class EmojiItemClickListener implements
		AdapterView.OnItemClickListener {
	final SharePicToSinaActivity activity;

	public EmojiItemClickListener(SharePicToSinaActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position,
			long id) {
		SpannableString ss = new SpannableString(activity.emojiTags[position]);
		Drawable d = activity.getResources().getDrawable(
				ImageGridAdapter.imageResIds[position]);
		// A drawable with empty bounds draws nothing; using its intrinsic size shows the icon at
		// its natural size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		ss.setSpan(span, 0, activity.emojiTags[position].length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The tag text is what the field stores, while the span makes it display as the image; it
		// goes in at the cursor start.
		activity.contentEdit.getEditableText().insert(
				activity.contentEdit.getSelectionStart(), ss);
	}
}
