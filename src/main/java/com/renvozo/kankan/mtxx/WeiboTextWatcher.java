/*
 * Enforces a 140-unit limit on the Tencent share text. beforeTextChanged saves the text as it was,
 * and afterTextChanged measures the new text. Over the limit, it either deletes the edited range
 * or restores the saved text, then updates the counter.
 */
package com.renvozo.kankan.mtxx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.renvozo.kankan.R;

final class WeiboTextWatcher implements TextWatcher {
	final SharePicToTencentActivity activity;

	WeiboTextWatcher(SharePicToTencentActivity sharePicActivity) {
		activity = sharePicActivity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		int instantLength = SharePicToTencentActivity.byteLength(activity.contentEdit.getText()
				.toString());
		// Units are the byteLength result halved and rounded up; for example, 5 gives 5%2 + 5/2 =
		// 1 + 2 = 3.
		activity.textLength = instantLength % 2 + instantLength / 2;
		activity.selectionStart = activity.contentEdit.getSelectionStart();
		activity.selectionEnd = activity.contentEdit.getSelectionEnd();

		if (activity.textLength > 140) {
			activity.toaster.showMessage(
					activity.getResources().getString(R.string.max_length), Toast.LENGTH_SHORT);
			if (activity.selectionStart != activity.selectionEnd) {
				// With a selection range, deletion runs from one before its start to its end; a
				// plain cursor instead falls back to textBeforeEdit below.
				s.delete(activity.selectionStart - 1, activity.selectionEnd);
				// setText fires this watcher again, this time with the shortened text.
				activity.contentEdit.setText(s);
			} else {
				activity.contentEdit.setText(activity.textBeforeEdit);
			}
			int last = activity.selectionStart;
			// The cursor returns to the saved start, which must not be past the end of the
			// restored text.
			activity.contentEdit.setSelection(last);
		}
		activity.hintView.setText(activity.textLength + "/" + 140);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// This snapshot is what the restore branch in afterTextChanged puts back.
		activity.textBeforeEdit = activity.contentEdit.getText().toString();
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
