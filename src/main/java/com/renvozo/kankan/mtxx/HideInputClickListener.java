/*
 * Closes the login form: it hides the soft keyboard for the name field's window, hides the detail
 * layout and shows the main layout again. This reverses what RenrenAuthClickListener shows.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

final class HideInputClickListener implements android.view.View.OnClickListener {
    final SysEditActivity activity;

    public final void onClick(View view)
    {
        activity.inputMethodManager.hideSoftInputFromWindow(activity.nameEdit.getWindowToken(), 0);
        activity.detailLayout.setVisibility(View.INVISIBLE);
        activity.mainLayout.setVisibility(View.VISIBLE);
    }

    HideInputClickListener(SysEditActivity sysEditActivity)
    {
        activity = sysEditActivity;
    }
}
