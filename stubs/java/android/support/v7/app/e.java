// Stand-in for the support library's AppCompatActivity under its obfuscated name: g() is
// getSupportActionBar() and a(Toolbar) is setSupportActionBar(Toolbar).
package android.support.v7.app;

import android.support.v7.widget.Toolbar;
import android.view.Window;

public class e extends AppCompatActivity {

    public ActionBar g() {
        return getSupportActionBar();
    }

    /**
     * Installs the toolbar as the framework action bar. A window whose theme already supplies an
     * action bar keeps that one, since the framework refuses a second.
     */
    public void a(Toolbar toolbar) {
        if (!getWindow().hasFeature(Window.FEATURE_ACTION_BAR)) {
            setActionBar(toolbar);
        }
    }
}
