/*
 * Handles clicks in the folder chooser by view id. Back calls goUp and closes the activity when
 * goUp returns false. New-folder opens the create dialog at currentPath. The parent-path label
 * loads StorageUtils.getValidParentDir of currentPath. Any other id does nothing.
 */
package com.renvozo.kankan.mtxx;

import android.view.View;

import com.renvozo.kankan.tools.StorageUtils;
import com.renvozo.kankan.R;

final class ChooseFolderClickListener implements View.OnClickListener {
   final ChooseFolderActivity activity;

   private ChooseFolderClickListener(ChooseFolderActivity activity) {
      this.activity = activity;
   }

   ChooseFolderClickListener(ChooseFolderActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void onClick(View view) {
      String tag = ChooseFolderActivity.TAG;
      String logText = (new StringBuilder("ClickListener->v.getId()=")).append(view.getId()).toString();
      DebugLog.trace();
      switch(view.getId()) {
         case R.id.btn_choosefolder_back:
            boolean wentUp = this.activity.goUp();
            if(!wentUp) {
               this.activity.finish();
            }
            break;
         case R.id.btn_choosefolder_newfolder:
            this.activity.showCreateFolderDialog(this.activity, this.activity.currentPath);
            break;
         case R.id.tv_returnParentPath:
            try {
               String rootPath = this.activity.rootPath;
               String currentPath = this.activity.currentPath;
               // The parent-path label stops at rootPath, so when currentPath equals rootPath the
               // click does nothing. Exceptions from the comparison, the parent lookup or
               // loadFolder are only logged.
               if(!rootPath.equals(currentPath)) {
                  StorageUtils fileUtil = this.activity.fileUtil;
                  String parentDir = StorageUtils.getValidParentDir(currentPath);
                  this.activity.loadFolder(parentDir);
               }
            } catch (Exception e) {
               DebugLog.logException(e);
            }
            break;
         default:
            break;
      }
   }
}
