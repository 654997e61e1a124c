package com.mivorio.dev703272.app746070;

import android.app.Activity;
import android.content.Intent;

/**
 * The ways to set a wallpaper beside the "set as" chooser.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /** Asked below API 9 only, where the app sets the asset's stream itself. */
    public static boolean useChooser() {
        return false;
    }

    /** Whether an activity, the system's wallpaper screen, handles ACTION_SET_WALLPAPER. */
    public static boolean hasFallback() {
        return !MivorioApplication.getInstance().getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_SET_WALLPAPER), 0).isEmpty();
    }

    public static void openFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
