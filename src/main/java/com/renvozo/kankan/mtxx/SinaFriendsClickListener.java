/*
 * Opens SinaFriendsActivity for a result with request code 0. It passes the Weibo user id, read
 * from AccountPrefs under WeiboShare.prefName, as the userID extra.
 */
package com.renvozo.kankan.mtxx;

import android.content.Intent;
import android.view.View;

import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.AtQueueStore;
import com.mt.share.weibo.WeiboShare;

final class SinaFriendsClickListener implements View.OnClickListener {
   final SharePicToSinaActivity activity;

   private SinaFriendsClickListener(SharePicToSinaActivity activity) {
      this.activity = activity;
   }

   SinaFriendsClickListener(SharePicToSinaActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void onClick(View view) {
      Intent intent = new Intent(this.activity, SinaFriendsActivity.class);
      new AccountPrefs(this.activity);
      String userId = AccountPrefs.getUserId(WeiboShare.prefName);
      String queueFile = AtQueueStore.queueFileName;
      String logText = "SharePicToSinaActivity->OnClickListenerAtFriends->userID=" + userId;
      DebugLog.trace();
      intent.putExtra("userID", userId);
      // The chosen result comes back through the activity's onActivityResult with request code 0.
      this.activity.startActivityForResult(intent, 0);
   }
}
