/*
 * Keeps the share text within 200 characters and updates the counter label. beforeTextChanged
 * saves the whole text into textBeforeEdit. afterTextChanged measures the new length, records the
 * selection and, on overflow, deletes the selected range or puts the saved text back.
 */
package com.renvozo.kankan.mtxx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.renvozo.kankan.R;

final class QzoneTextWatcher implements TextWatcher {
	final SharePicToQzoneActivity activity;

	QzoneTextWatcher(SharePicToQzoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		// A length of 57, for example, gives the label "57/200".
		activity.textLength = activity.shareInput.getText().toString().length();
		// The label is set before any trimming. Because setText below runs this watcher again, the
		// label ends up showing the trimmed length.
		activity.charCountText
				.setText((new StringBuilder(String.valueOf(activity.textLength)))
						.append("/200").toString());
		activity.selectionStart = activity.shareInput.getSelectionStart();
		activity.selectionEnd = activity.shareInput.getSelectionEnd();
		if (activity.textLength > 200) {
			activity.toastHelper.showMessage(
					activity.getResources().getString(R.string.max_length),
					Toast.LENGTH_SHORT);
			// A non-empty selection has its range deleted. With a collapsed cursor, the whole edit
			// is undone from textBeforeEdit.
			if (activity.selectionStart != activity.selectionEnd) {
				// The range starts one character before the selection start. When the selection
				// start is 0 the range starts at 0.
				editable.delete(Math.max(activity.selectionStart - 1, 0), activity.selectionEnd);
				// setText calls this watcher again, which runs the same 200 check on the shortened
				// text.
				activity.shareInput.setText(editable);
			} else {
				activity.shareInput.setText(activity.textBeforeEdit);
			}
			// The cursor goes back to the selection start recorded before the text was replaced.
			int i = activity.selectionStart;
			activity.shareInput.setSelection(i);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
		activity.textBeforeEdit = activity.shareInput.getText().toString();
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}
}
