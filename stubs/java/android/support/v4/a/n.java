// Stand-in for the support library's FragmentManager under its obfuscated name.
package android.support.v4.a;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class n extends FragmentManager {

    public n(FragmentActivity activity) {
        super(activity);
    }
}
