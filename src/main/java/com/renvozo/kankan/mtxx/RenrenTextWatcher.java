/*
 * Limits the share text to 200 characters and shows the count as "n/200". beforeTextChanged keeps
 * a copy of the whole text in textBeforeEdit. afterTextChanged measures the new length and, on
 * overflow, deletes the selected range or restores that copy, then moves the cursor to the old
 * selection start.
 */
package com.renvozo.kankan.mtxx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.renvozo.kankan.R;

final class RenrenTextWatcher
	implements TextWatcher
{
	final SharePicToRenrenActivity activity;

	RenrenTextWatcher(SharePicToRenrenActivity ua) {
		activity = ua;
	}

	public final void afterTextChanged(Editable editable)
	{
		activity.textLength = activity.shareInput.getText().toString().length();
		activity.selectionStart = activity.shareInput.getSelectionStart();
		activity.selectionEnd = activity.shareInput.getSelectionEnd();
		if (activity.textLength > 200)
		{
			activity.toastHelper.showMessage(activity.getResources().getString(R.string.max_length), Toast.LENGTH_SHORT);
			// With a collapsed cursor the whole edit is undone.
			if (activity.selectionStart != activity.selectionEnd)
			{
				// The start is one before the selection start; a selection starting at 0 starts
				// at 0.
				editable.delete(Math.max(activity.selectionStart - 1, 0), activity.selectionEnd);
				activity.shareInput.setText(editable);
			} else
			{
				// the text from before the edit, kept in beforeTextChanged
				activity.shareInput.setText(activity.textBeforeEdit);
			}
			int i = activity.selectionStart;
			activity.shareInput.setSelection(i);
		}
		// Set after any trimming. Since setText runs this watcher again, the label ends at the
		// trimmed length; 57 characters give 57/200.
		activity.countText.setText((new StringBuilder(String.valueOf(activity.textLength))).append("/200").toString());
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
		activity.textBeforeEdit = activity.shareInput.getText().toString();
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}
}
