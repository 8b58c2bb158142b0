/*
 * Reacts to tab switches in PinTuTabActivity. When the newly selected tab differs from the static
 * currentTab, it greys the old title, whitens the new one and resets the PuzzleState flags. It
 * then asks the activity of the tab being left to release or refresh its content. Last, it records
 * the new tab index in currentTab.
 */
package com.renvozo.kankan.pintu;

import android.graphics.Color;
import android.widget.TabHost;

import com.renvozo.kankan.mtxx.DebugLog;

/**
 * Tab切换监听器
 * 
 */
final class TabChangeListener implements TabHost.OnTabChangeListener {
    
    final PinTuTabActivity activity;

    TabChangeListener(PinTuTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabChanged(String tabId) {
    	
    	String tempString = "OnTabChange DataPingTu.isChangePic = "
				+ PuzzleState.picsChanged + "lastTabID ="
				+ PinTuTabActivity.currentTab;
		DebugLog.trace();
        // currentTab still holds the previous tab here, so this comparison has to run before the
        // switch below overwrites it.
        if (activity.tabHost.getCurrentTab() != PinTuTabActivity.currentTab) {
        	activity.tabTitleViews[PinTuTabActivity.currentTab]
                       .setTextColor(Color.rgb(121, 121, 121));
        	activity.tabTitleViews[activity.tabHost.getCurrentTab()]
                        .setTextColor(Color.WHITE);
        	PuzzleState.cancelled = false;
			PuzzleState.picsChanged = 0;
			// Cleanup is chosen by the tab being left: 0 is the template view, 1 the freedom view,
			// 2 the joint view.
			if (PinTuTabActivity.currentTab == 0) {
				if (PuzzleState.templateViewRef != null) {
					((TemplateActivity) PuzzleState.templateViewRef.get())
							.recycleBitmaps();
					// The template view takes its picture count from the number of picked paths.
					TemplateActivity.picAccount = PuzzleState.picPaths.size();
					TemplateActivity.skipCode = 6;
					DebugLog.trace();

				}

			} else if (PinTuTabActivity.currentTab == 1) {
				if (PuzzleState.freedomViewRef != null) {
					((FreedomActivity) PuzzleState.freedomViewRef.get())
							.refreshView();
					DebugLog.trace();
				}

			} else if (PinTuTabActivity.currentTab == 2) {
				if (PuzzleState.jointViewRef != null) {
					((JointActivity) PuzzleState.jointViewRef.get())
							.recycleBitmaps();
					JointActivity.jointPicPaths.clear();
					DebugLog.trace();

				}

			}
        }
		DebugLog.traceEnd();
		// An index other than 0, 1 or 2 leaves currentTab unchanged.
		switch (activity.tabHost.getCurrentTab()) {
		case 0:
			tempString = "Template" + PinTuTabActivity.currentTab;
			DebugLog.trace();
			PinTuTabActivity.currentTab = 0;
			break;
		case 1:
			tempString = "freedom" + PinTuTabActivity.currentTab;
			DebugLog.trace();
			PinTuTabActivity.currentTab = 1;
			break;
		case 2:
			tempString = "Joint" + PinTuTabActivity.currentTab;
			DebugLog.trace();
			PinTuTabActivity.currentTab = 2;
			break;
		default:
			break;
		}
    }
}
