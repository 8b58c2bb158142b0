package com.renvozo.kankan.mtxx;

import android.text.Editable;
import android.text.TextWatcher;

import com.renvozo.kankan.R;

/**
 * Renren version of the 200-character limit. The count label is updated after any trimming.
 */
final class RenrenTextWatcher
	implements TextWatcher
{
	final SharePicToRenrenActivity activity;

	RenrenTextWatcher(SharePicToRenrenActivity ua) {
		activity = ua;
	}

	public final void afterTextChanged(Editable editable)
	{
		activity.uploadState = activity.shareInput.getText().toString().length();
		activity.widthUnused = activity.shareInput.getSelectionStart();
		activity.heightUnused = activity.shareInput.getSelectionEnd();
		if (activity.uploadState > 200)
		{
			activity.toastHelper.showMessage(activity.getResources().getString(R.string.max_length), 0);
			if (activity.widthUnused != activity.heightUnused)
			{
				// The start is one before the selection start; a selection starting at 0 starts
				// at 0.
				editable.delete(Math.max(activity.widthUnused - 1, 0), activity.heightUnused);
				activity.shareInput.setText(editable);
			} else
			{
				// filePath holds the pre-edit text snapshot taken in beforeTextChanged, not a
				// path.
				activity.shareInput.setText(activity.filePath);
			}
			int i = activity.widthUnused;
			activity.shareInput.setSelection(i);
		}
		// The label is set after trimming, so it shows the length measured before the trim, which
		// can be over 200.
		activity.countText.setText((new StringBuilder(String.valueOf(activity.uploadState))).append("/200").toString());
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
		activity.filePath = activity.shareInput.getText().toString();
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}
}
