package com.mellazo.book.ar.hekayataldendbad;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Looks up the theme that a screen runs with.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /**
     * The theme resource of the activity's manifest entry, else the application's.
     */
    public static int getThemeResId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        }
        catch (PackageManager.NameNotFoundException e) {
            // The application's theme is used when the activity's own entry can't be found.
            return activity.getApplicationInfo().theme;
        }
    }
}
