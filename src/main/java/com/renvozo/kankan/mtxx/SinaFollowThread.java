package com.renvozo.kankan.mtxx;

import com.mt.share.weibo.WeiboShare;

/**
 * Background thread that asks the Weibo share singleton to follow the official account with the
 * activity's access token.
 */
final class SinaFollowThread extends Thread {
   final SinaFollowDialogListener listener;

   SinaFollowThread(SinaFollowDialogListener listener) {
      this.listener = listener;
   }

   @Override
   public final void run() {
      // The application context is used so the singleton does not hold the activity.
      WeiboShare weibo = WeiboShare.getInstance(this.listener.activity.getApplicationContext());
      weibo.followOfficialAccount(this.listener.activity.accessToken);
   }
}
