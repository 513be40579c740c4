// Stand-in for the support library's ActivityCompat: the framework runtime-permission calls and
// finishAffinity; checkSelfPermission is inherited from ContextCompat.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }

    /**
     * Calls the framework on every API level; the support library returns false below API 23.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
