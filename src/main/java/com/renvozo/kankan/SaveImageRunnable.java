/*
 * Prepares the current item for sharing. Constructing the runnable already puts an indeterminate
 * progress dialog on screen. run replaces the shared source bitmap with a scaled copy of the
 * current item and clears earlier share lists. If a bitmap was produced, it registers the activity
 * and starts SaveAndShareActivity for result with request code 121.
 */
package com.renvozo.kankan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;
import com.mt.mtxx.image.BitmapUtils;

final class SaveImageRunnable implements Runnable {
    final ViewImageActivity activity;
	ProgressDialog progressDialog;
	
	SaveImageRunnable(ViewImageActivity activity) {
        this.activity = activity;
        progressDialog = ProgressDialog.show(activity, "请稍等片刻...", "正在处理中", true);
    }

	public final void run() {
        Intent editIntent;
        try {
            // The previous source bitmap is recycled before being replaced, so nothing else may
            // still be drawing it.
            BitmapUtils.recycleBitmap(ShareState.sourceBitmap);
            MediaFile mediafile = activity.imageList.get(activity.currentIndex);
            DebugLog.traceEnd();
            ShareState.sourceBitmap = mediafile.getScaledBitmap(0x100000);
            if(!ShareState.shareUris.isEmpty() || !ShareState.sharePaths.isEmpty())
            {
                ShareState.shareUris.clear();
                ShareState.sharePaths.clear();
            }
            // A null bitmap starts nothing; the dialog is still dismissed below.
            if(ShareState.sourceBitmap != null)
            {
                editIntent = new Intent(activity, SaveAndShareActivity.class);
                ShareState.pendingList.add(activity);
                Bundle bundle = new Bundle();
                bundle.putString("filepath", mediafile.path);
                bundle.putBoolean("justShare", true);
                bundle.putInt("PicOperateType", 2);
                editIntent.putExtras(bundle);
                activity.startActivityForResult(editIntent, 121);
            }
        }
        catch(Exception e){DebugLog.logException(e);}
        finally
        {
            // This runs on success and after any exception, so the dialog closes and
            // shareRequested resets even if loading failed.
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            activity.shareRequested = false;
        }
    }
}
