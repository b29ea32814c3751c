/*
 * Returns the system navigation bar height in pixels, read from the framework dimen resource, but
 * only for the one manufacturer checked. Other devices, and any device whose force_fsg_nav_bar
 * setting is nonzero, get 0.
 */
package helpers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

/**
 * The room a Xiaomi device's navigation bar takes below the app.
 */
public class MiSupplementHelper {

    /**
     * The navigation bar's height in px on a Xiaomi device where the bar shows (full-screen
     * gestures off), else 0.
     */
    public static int getSupplementHeight(Context context) {
        if (!"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                || Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0) {
            return 0;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the framework has no such dimen, so that case also gives 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
