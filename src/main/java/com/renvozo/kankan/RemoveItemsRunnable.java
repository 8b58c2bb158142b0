/*
 * Removes folder-list entries at the first count positions in indices, walking from last to first,
 * then refreshes. An index past the list end is skipped, and an entry with a null path is kept
 * when it is selected. The backward walk keeps later indices valid only when indices is ascending.
 */
package com.renvozo.kankan;

final class RemoveItemsRunnable
  implements Runnable
{
  final GalleryPickerActivity activity;
  private final int count;
  private final int[] indices;

  RemoveItemsRunnable(GalleryPickerActivity activity, int count, int[] indices)
  {
    this.activity = activity;
    this.count = count;
    this.indices = indices;
  }

  @Override
  public final void run()
  {
    // Walks backwards so removals do not shift the indices still to be removed
    for (int i = -1 + count; i >= 0; i--)
      if ((activity.folderAdapter.items.size() > indices[i]) && ((activity.folderAdapter.items.get(indices[i]).path != null) || (!activity.folderAdapter.items.get(indices[i]).selected)))
        activity.folderAdapter.items.remove(indices[i]);
    activity.folderAdapter.refresh();
  }
}
