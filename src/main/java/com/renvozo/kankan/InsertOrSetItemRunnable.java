/*
 * Applies one change to the folder list: it inserts item at index or replaces the entry there,
 * then refreshes.
 */
package com.renvozo.kankan;

final class InsertOrSetItemRunnable
  implements Runnable
{
  final GalleryPickerActivity activity;
  private final boolean insert;
  private final int index;
  private final ImageItem item;

  InsertOrSetItemRunnable(GalleryPickerActivity activity, boolean insert, int index, ImageItem item)
  {
    this.activity = activity;
    this.insert = insert;
    this.index = index;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // Replacement is bounds-checked and skipped when index is out of range; insertion passes index
    // unchecked.
    if (insert)
      activity.folderAdapter.insertItem(index, item);
    else if ((index >= 0) && (index < activity.folderAdapter.items.size()))
      activity.folderAdapter.items.set(index, item);
    activity.folderAdapter.refresh();
  }
}
