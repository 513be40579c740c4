// Stand-in for the support library's AppCompatActivity: its action bar is a wrapper over the
// framework action bar, so it is never null.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar actionBar;

    public ActionBar getSupportActionBar() {
        if (actionBar == null) {
            actionBar = new ActionBar(this);
        }
        return actionBar;
    }

    /**
     * Installs the toolbar as the framework action bar. A window whose theme already supplies an
     * action bar keeps that one, since the framework refuses a second.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        // The support activity throws IllegalStateException here instead, while this stub silently
        // keeps the window's bar.
        if (!getWindow().hasFeature(Window.FEATURE_ACTION_BAR)) {
            setActionBar(toolbar);
        }
    }
}
