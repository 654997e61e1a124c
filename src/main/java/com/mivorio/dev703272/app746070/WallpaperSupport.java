/*
 * Reports wallpaper setting as disabled when, from API 23, the device supports no wallpaper, or
 * when, from API 24, setting it is not allowed; below API 23 it answers false.
 */
package com.mivorio.dev703272.app746070;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Tells whether the device lets this app set the wallpaper.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    public static boolean isDisabled() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported())
            return true;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed();
    }
}
