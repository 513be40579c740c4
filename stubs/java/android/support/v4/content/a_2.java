// Stand-in for the support library's ContextCompat under its obfuscated name: b is
// checkSelfPermission.
package android.support.v4.content;

import android.content.Context;

public class a_2 extends ContextCompat {

    public static int b(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
