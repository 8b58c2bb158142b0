/*
 * Keeps contentEdit within 140 counted words and shows "count/140" in hintView after each edit.
 * beforeTextChanged saves the text as it was before the edit. afterTextChanged counts bytes with
 * StringUtils.getByteLength and halves them, rounding up. Past 140 it shows the max_length toast
 * and rolls the edit back.
 */
package com.renvozo.kankan.mtxx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.renvozo.kankan.tools.StringUtils;
import com.renvozo.kankan.R;

final class SinaTextLimitWatcher implements TextWatcher {
   /**
    * Text captured in beforeTextChanged, which is restored when an edit without a selection goes
    * over the limit.
    */
   private String previousText;
   private int selEnd;
   private int selStart;
   final SharePicToSinaActivity activity;

   SinaTextLimitWatcher(SharePicToSinaActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      int byteLength = StringUtils.getByteLength(this.activity.contentEdit.getText().toString());
      SharePicToSinaActivity current = this.activity;
      // Two bytes make one word, rounded up: 279 bytes gives 139 + 1 = 140, which is allowed,
      // while 281 gives 140 + 1 = 141, which is rejected.
      int remainder = byteLength % 2;
      current.wordCount = byteLength / 2 + remainder;
      this.activity.hintView.setText(new StringBuilder(String.valueOf(this.activity.wordCount)).append("/140").toString());
      this.selStart = this.activity.contentEdit.getSelectionStart();
      this.selEnd = this.activity.contentEdit.getSelectionEnd();
      if(this.activity.wordCount > 140) {
         this.activity.toaster.showMessage(this.activity.getResources().getString(R.string.max_length), Toast.LENGTH_LONG);
         // With a selection, the range from one before its start through its end is deleted and
         // written back. Otherwise the saved previousText replaces the content.
         if(this.selStart != this.selEnd) {
            editable.delete(this.selStart - 1, this.selEnd);
            this.activity.contentEdit.setText(editable);
         } else {
            this.activity.contentEdit.setText(this.previousText);
         }

         // setText moves the cursor, so it is put back at the selection start read before the
         // rollback.
         int cursor = this.selStart;
         this.activity.contentEdit.setSelection(cursor);
      }
   }

   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
      this.previousText = this.activity.contentEdit.getText().toString();
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}
