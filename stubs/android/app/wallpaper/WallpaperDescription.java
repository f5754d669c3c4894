/*
 * Stand-in for a class of Android SDK 36 that Robolectric 4.18.1's WallpaperManager shadow names
 * but android-all 35 lacks; without it the first use of WallpaperManager fails under Robolectric.
 */
package android.app.wallpaper;

/**
 * Empty, unlike the platform class, which has members.
 */
public final class WallpaperDescription {
}
