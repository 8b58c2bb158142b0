package com.renvozo.kankan.mtxx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.renvozo.kankan.R;

/**
 * Keeps the share text at or below 200 characters and mirrors the count into charCountText as
 * "n/200".
 */
final class QzoneTextWatcher implements TextWatcher {
	final SharePicToQzoneActivity activity;

	QzoneTextWatcher(SharePicToQzoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		// uploadState is reused here to hold the current length, for example 57, which gives the
		// label "57/200".
		activity.uploadState = activity.shareInput.getText().toString().length();
		activity.charCountText
				.setText((new StringBuilder(String.valueOf(activity.uploadState)))
						.append("/200").toString());
		activity.widthUnused = activity.shareInput.getSelectionStart();
		activity.heightUnused = activity.shareInput.getSelectionEnd();
		// Over the limit: either trim the edited range or restore the text captured in
		// beforeTextChanged.
		if (activity.uploadState > 200) {
			activity.toastHelper.showMessage(
					activity.getResources().getString(R.string.max_length),
					Toast.LENGTH_SHORT);
			if (activity.widthUnused != activity.heightUnused) {
				// The range starts one character before the selection start. When the selection
				// start is 0 the range starts at 0.
				editable.delete(Math.max(activity.widthUnused - 1, 0), activity.heightUnused);
				// Calling setText from inside afterTextChanged runs this watcher again with the
				// shorter text.
				activity.shareInput.setText(editable);
			} else {
				activity.shareInput.setText(activity.unusedTitle);
			}
			int i = activity.widthUnused;
			activity.shareInput.setSelection(i);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
		// Snapshot taken before each edit so the else branch above can roll back to it.
		activity.unusedTitle = activity.shareInput.getText().toString();
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}
}
