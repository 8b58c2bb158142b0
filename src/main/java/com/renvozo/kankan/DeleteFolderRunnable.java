/*
 * Deletes a folder entry chosen from the context menu: reads the path at info.position, removes it
 * from the thumbnail database when one exists, drops it from the adapter list, passes the path to
 * jniScan.ClearFolder and notifies the adapter.
 */
package com.renvozo.kankan;

import android.widget.AdapterView;

final class DeleteFolderRunnable
  implements Runnable
{
  final DeleteConfirmListener parent;
  private final AdapterView.AdapterContextMenuInfo info;

  DeleteFolderRunnable(DeleteConfirmListener parent, AdapterView.AdapterContextMenuInfo info)
  {
    this.parent = parent;
    this.info = info;
  }

  @Override
  public final void run()
  {
    // The path is read before removal because the index no longer refers to this item afterwards.
    String str = parent.parent.activity.folderAdapter.items.get(info.position).path;
    if (parent.parent.activity.thumbnailDb != null)
      parent.parent.activity.thumbnailDb.deleteFolder(str);
    parent.parent.activity.folderAdapter.items.remove(info.position);
    jniScan.ClearFolder(str);
    parent.parent.activity.folderAdapter.notifyDataSetChanged();
  }
}
