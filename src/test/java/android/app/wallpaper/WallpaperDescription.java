/*
 * Stand-in for an Android 16 class that SDK 35 lacks. Robolectric 4.18.1's ShadowWallpaperManager
 * names it in a method signature, so without it WallpaperManager cannot load under SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
