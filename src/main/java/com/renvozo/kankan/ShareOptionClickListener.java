/*
 * Handles clicks on the two share buttons of EffectActivity. Each button calls a.b with its own
 * key, then sends the activity's imageUri as a JPEG ACTION_SEND to a fixed activity in another
 * package. If the package manager finds no activity for that explicit intent, the activity's
 * downloadDialog is shown instead. Other view ids are ignored.
 */
package com.renvozo.kankan;

import android.content.Intent;
import android.view.View;

import com.umeng.analytics.a;

final class ShareOptionClickListener implements View.OnClickListener {
    final EffectActivity activity;

    ShareOptionClickListener(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_xx_beauty:
                a.b(activity, "xiuxiu_meihua");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_STREAM, activity.imageUri);
                intent.setType("image/jpeg");
                intent.setClassName("com.mt.mtxx.mtxx", "com.renvozo.mtxx.img.IMGMainActivity");
                // An empty list means nothing can receive this explicit intent, so startActivity
                // would throw ActivityNotFoundException.
                if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                    activity.downloadDialog.show();
                    break;
                } else {
                    activity.startActivity(intent);
                    break;
                }
            case R.id.share_mt_beauty:
                a.b(activity, "xiuxiu_meirong");
                Intent beautyIntent = new Intent(Intent.ACTION_SEND);
                beautyIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                beautyIntent.putExtra(Intent.EXTRA_STREAM, activity.imageUri);
                beautyIntent.setType("image/jpeg");
                // Same flow as the first button; only the a.b key and the target class differ.
                beautyIntent.setClassName("com.mt.mtxx.mtxx", "com.mt.mtxx.mtxx.beauty.BeautyMainActivity");
                if (activity.getPackageManager().queryIntentActivities(beautyIntent, 0).isEmpty()) {
                    activity.downloadDialog.show();
                    break;
                } else {
                    activity.startActivity(beautyIntent);
                    break;
                }
            default:
                break;
        }
    }
}
