/*
 * Shares a returned media file and shows a progress dialog from construction until the result is
 * handled. Files that can be sent directly go out through an ACTION_SEND chooser carrying the URI.
 * Other files are loaded as a scaled bitmap into ShareState, the share lists are cleared, and
 * SaveAndShareActivity is started in share-only mode under request code 121. Every path through
 * onResult dismisses the dialog if it is still showing.
 */
package com.renvozo.kankan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.mtxx.SaveAndShareActivity;
import com.renvozo.kankan.mtxx.ShareState;
import com.mt.mtxx.image.BitmapUtils;

final class ShareProgressCallback implements ImageResultCallback {
    private final Activity activity;
    ProgressDialog progressDialog;

    ShareProgressCallback(Activity activity) {
        this.activity = activity;
        // The dialog is indeterminate and appears as soon as the callback is built, so onResult is
        // what closes it.
        progressDialog = ProgressDialog.show(activity, "请稍等片刻...", "正在处理中", true);
    }

    @Override
    public final void onResult(Uri uri, MediaFile file, int localNumber) {
        // A null file means there is nothing to share, so the dialog is only closed.
        if (file == null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }
        if (ImageManager.canSendDirectly(file)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setType(file.getMimeType());
            intent.putExtra("android.intent.extra.STREAM", uri);
            // This flag picks the image or video wording for both the chooser title and the
            // failure toast.
            boolean hasPhotoUri = ImageManager.isImage(file);
            try {
                this.activity.startActivity(Intent.createChooser(intent, this.activity.getText(hasPhotoUri ? R.string.sendImage : R.string.sendVideo)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.activity, hasPhotoUri ? R.string.no_way_to_share_image : R.string.no_way_to_share_video, Toast.LENGTH_SHORT).show();
            } finally {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            return;
        }
        try {
            BitmapUtils.recycleBitmap(ShareState.sourceBitmap);
            String shareTag = "_____" + this.activity.getClass().getName() + " Save";
            DebugLog.traceEnd();
            // 1048576 is 1024 × 1024, the value passed to getScaledBitmap.
            ShareState.sourceBitmap = file.getScaledBitmap(1048576);
            // The share lists are cleared so the new image is shared alone.
            if (!(ShareState.shareUris.isEmpty() && ShareState.sharePaths.isEmpty())) {
                ShareState.shareUris.clear();
                ShareState.sharePaths.clear();
            }
            // If scaling gives no bitmap, no activity is started, but the finally block still
            // closes the dialog.
            if (ShareState.sourceBitmap != null) {
                Intent saveIntent = new Intent(this.activity, SaveAndShareActivity.class);
                ShareState.pendingList.add(this.activity);
                Bundle bundle = new Bundle();
                // The extras justShare set to true and PicOperateType set to 2 go to
                // SaveAndShareActivity, and its result comes back under request code 121.
                bundle.putBoolean("justShare", true);
                bundle.putInt("PicOperateType", 2);
                saveIntent.putExtras(bundle);
                this.activity.startActivityForResult(saveIntent, 121);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
