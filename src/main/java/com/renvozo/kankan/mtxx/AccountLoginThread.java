/*
 * Checks a Renren account off the UI thread. It tests the network, logs in through RenrenApi with
 * the credentials the click listener stored on the activity, then fetches the user's info and
 * saves the account in AccountPrefs under "renren". Each outcome that is reported sends a Message
 * with a result code to the activity's handler, after dismissing the progress dialog. The
 * constructor shows the dialog as cancelable, so the user can dismiss it while the network calls
 * run; a dismissed dialog makes run() send nothing.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.tools.AccountPrefs;
import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.share.album.RenrenAccount;
import com.mt.share.album.RenrenApi;

final class AccountLoginThread extends Thread {
    ProgressDialog progressDialog;
    final AccountLoginClickListener owner;

    AccountLoginThread(AccountLoginClickListener accountloginclicklistener)
    {
        super();
        owner = accountloginclicklistener;
        // This is shown in the constructor, so it appears on the thread that creates the object,
        // which is the click handler's thread. The final true makes it cancelable, and the
        // isShowing checks in run() rely on that.
        progressDialog = ProgressDialog.show(owner.activity, "请稍等片刻...", "帐号验证中...", true, true);
    }

    public final void run()
    {
        int networkType = NetworkUtils.getNetworkType(owner.activity);
        // Only network type 1 goes on to login. Any other value is forwarded as arg1 of message
        // 262 in the else branch below.
        if (networkType == 1)
        {
            String s = (new StringBuilder("user :")).append(owner.activity.pendingUsername).append("         ").append("password:").append(owner.activity.pendingPassword).toString();
            DebugLog.markBegin();
            RenrenApi renrenapi = new RenrenApi();
            RenrenAccount renrenaccount = new RenrenAccount();
            renrenaccount.username = owner.activity.pendingUsername;
            renrenaccount.password = owner.activity.pendingPassword;
            // Each login result maps to one step: 1 goes on to fetch user info, 401 sends 261, -2
            // sends 262, and any other value sends 277.
            int code = renrenapi.login(renrenaccount, networkType);
            // results are ignored once the user has dismissed the dialog
            if (progressDialog != null && progressDialog.isShowing())
            {
                if (1 == code)
                {
                    // This is a second blocking network call. The dialog is checked again after it
                    // because the user may have dismissed it in the meantime, and in that case
                    // nothing is saved or sent.
                    int i = renrenapi.getUserInfo(renrenaccount, networkType);
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        if (1 == i)
                        {
                            // An AccountPrefs is built with the activity before the static setters
                            // are called. The instance itself is not kept.
                            new AccountPrefs(owner.activity);
                            AccountPrefs.setUser("renren", renrenaccount.username);
                            AccountPrefs.setScreenName("renren", renrenaccount.nickname);
                            AccountPrefs.setSessionKey("renren", renrenaccount.sessionKey);
                            AccountPrefs.setUserId("renren", renrenaccount.userId);
                            // The activity's renrenUser gets the nickname returned by getUserInfo,
                            // not the login username.
                            owner.activity.renrenUser = renrenaccount.nickname;
                            if (progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }
                            // 276 is sent only when both login and getUserInfo returned 1 and the
                            // account was saved. A getUserInfo result other than 1 sends 277
                            // instead.
                            SysEditActivity.pendingMessage = new Message();
                            SysEditActivity.pendingMessage.what = 276;
                            owner.activity.handler.sendMessage(SysEditActivity.pendingMessage);
                        } else
                        {
                            if (progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }
                            SysEditActivity.pendingMessage = new Message();
                            SysEditActivity.pendingMessage.what = 277;
                            owner.activity.handler.sendMessage(SysEditActivity.pendingMessage);
                        }
                    }
                } else
                if (401 == code)
                {
                    if (progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    SysEditActivity.pendingMessage = new Message();
                    SysEditActivity.pendingMessage.what = 261;
                    owner.activity.handler.sendMessage(SysEditActivity.pendingMessage);
                } else
                if (-2 == code)
                {
                    if (progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    SysEditActivity.pendingMessage = new Message();
                    // A login result of -2 reuses 262, the same code as the no-network branch, but
                    // arg1 is left unset.
                    SysEditActivity.pendingMessage.what = 262;
                    owner.activity.handler.sendMessage(SysEditActivity.pendingMessage);
                } else
                {
                    if (progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    SysEditActivity.pendingMessage = new Message();
                    SysEditActivity.pendingMessage.what = 277;
                    owner.activity.handler.sendMessage(SysEditActivity.pendingMessage);
                }
            }
        } else
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            SysEditActivity.pendingMessage = new Message();
            SysEditActivity.pendingMessage.what = 262;
            // arg1 carries the network type value, which was not 1.
            SysEditActivity.pendingMessage.arg1 = networkType;
            owner.activity.handler.sendMessage(SysEditActivity.pendingMessage);
        }
    }

}
