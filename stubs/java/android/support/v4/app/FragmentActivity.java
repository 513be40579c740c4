// Stand-in for the support library's FragmentActivity: a framework Activity that owns the support
// fragment manager (f() is its obfuscated getSupportFragmentManager()).
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.a.n;

public class FragmentActivity extends Activity {
    private n fragments;

    public FragmentManager getSupportFragmentManager() {
        return f();
    }

    public n f() {
        if (fragments == null) {
            fragments = new n(this);
        }
        return fragments;
    }
}
