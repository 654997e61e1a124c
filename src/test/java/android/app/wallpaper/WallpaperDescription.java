// For the host, not the app: Robolectric 4.18.1's ShadowWallpaperManager names this class, which
// Android has from API 36 on and the SDK 35 jar lacks, so WallpaperManager would not load in the
// tests. Nothing calls it at SDK 35.
package android.app.wallpaper;

public final class WallpaperDescription {
}
