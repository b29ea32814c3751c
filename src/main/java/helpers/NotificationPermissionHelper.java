/*
 * Requests the notification permission on API 33 and later when it is not yet granted. The answer
 * arrives in the activity's onRequestPermissionsResult with REQUEST_CODE. Below API 33, nothing
 * happens.
 */
package helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for the notification permission where the system requires it (API 33 and up).
 */
public class NotificationPermissionHelper {

    /**
     * Lets the activity tell this request's result apart from other permission results.
     */
    private static final int REQUEST_CODE = 1008;

    public static void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        }
    }
}
