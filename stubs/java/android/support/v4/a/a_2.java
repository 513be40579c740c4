// Stand-in for the support library's ActivityCompat under its obfuscated name: a(Activity) is
// finishAffinity, a(Activity, String) shouldShowRequestPermissionRationale and
// a(Activity, String[], int) requestPermissions; b (checkSelfPermission) is inherited.
package android.support.v4.a;

import android.app.Activity;

public class a_2 extends android.support.v4.content.a_2 {

    public static void a(Activity activity) {
        activity.finishAffinity();
    }

    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
