// Stand-in for the support library's DialogFragment under its obfuscated name: c(Bundle) is
// onCreateDialog, a(n, tag) show, g(Bundle) setArguments and j() getTag.
package android.support.v4.a;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class h extends DialogFragment {

    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    public void a(n manager, String tag) {
        show(manager, tag);
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public String j() {
        return getTag();
    }
}
