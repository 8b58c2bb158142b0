/*
 * Toggles the Tencent login, checking the stored screen name rather than a token. With none stored
 * it runs a TencentTokenTask. Otherwise it clears the saved text and stored account and resets the
 * name label and button, which are static fields on SysEditActivity.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class TencentAuthClickListener implements android.view.View.OnClickListener{
    final SysEditActivity activity;

    public final void onClick(View view)
    {
        String name = activity.accountHelper.getScreenName("Tencent");
        if ((name == null) || (name.equalsIgnoreCase(""))){
            new TencentTokenTask(activity, activity).execute();
        } else{
            SharePicToTencentActivity.savedText = "";
            activity.accountHelper.clearAccount("Tencent");
            SysEditActivity.tencentNameView.setText("...");
            SysEditActivity.tencentButton.setText("登录");
        }
    }

    TencentAuthClickListener(SysEditActivity sysEditActivity)
    {
        super();
        activity = sysEditActivity;
    }
}
