/*
 * Walks every folder-list item, keeping its own index i in step with the for-each loop, and then
 * refreshes the adapter once.
 */
package com.renvozo.kankan;

/**
 * Rewrites item paths that start with oldPrefix and gives the exact match the new name.
 */
final class ReplacePathPrefixRunnable
  implements Runnable
{
  final GalleryPickerActivity activity;
  private final String oldPrefix;
  private final String newPrefix;
  private final String newName;

  ReplacePathPrefixRunnable(GalleryPickerActivity activity, String oldPrefix, String newPrefix, String newName)
  {
    this.activity = activity;
    this.oldPrefix = oldPrefix;
    this.newPrefix = newPrefix;
    this.newName = newName;
  }

  @Override
  public final void run()
  {
    int i = 0;
    for (ImageItem localImageItem : activity.folderAdapter.items)
    {
      if (localImageItem.path != null)
      {
        // The boundary test stops "/sd/a" from matching "/sd/ab": a match must equal the prefix,
        // continue with "/" right after it, or have a prefix that itself ends in "/".
        if (localImageItem.path.startsWith(oldPrefix)
            && ((localImageItem.path.length() == oldPrefix.length())
                || oldPrefix.endsWith("/")
                || (localImageItem.path.charAt(oldPrefix.length()) == '/')))
        {
          String str = localImageItem.path.replace(oldPrefix, newPrefix);
          // Only the exact match takes newName; deeper items keep their display name while their
          // path is updated.
          if (localImageItem.path.length() == oldPrefix.length())
            localImageItem.setNames(str, newName);
          else
            localImageItem.setNames(str, localImageItem.name);
          // The same object is written back at index i, which lies inside the list while it is
          // iterated.
          if ((i >= 0) && (i < activity.folderAdapter.items.size()))
            activity.folderAdapter.items.set(i, localImageItem);
        }
      }
      i++;
    }
    activity.folderAdapter.refresh();
  }
}
