package android.app.wallpaper;

/**
 * The host's gap, not the app's: Robolectric 4.18.1's WallpaperManager shadow refers to this
 * class, which the SDK 35 android-all jar lacks, so WallpaperManager.getInstance fails with
 * NoClassDefFoundError without it. This empty class of that name lets the shadow load; nothing
 * uses it.
 */
public class WallpaperDescription {
}
