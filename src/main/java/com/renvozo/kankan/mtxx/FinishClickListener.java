/*
 * Finishes the SysEditActivity it was built with when the view is clicked. No result is set before
 * finishing.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class FinishClickListener implements android.view.View.OnClickListener{
    final SysEditActivity activity;

    public final void onClick(View view)
    {
        activity.finish();
    }

    FinishClickListener(SysEditActivity sysEditActivity)
    {
        activity = sysEditActivity;
    }
}
