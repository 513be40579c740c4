// Stand-in for the support library's DialogFragment, built on the framework DialogFragment: showing
// it through a support manager commits it to the host activity's framework fragment manager.
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.activity.getFragmentManager(), tag);
    }

    /** Obfuscated getArguments. */
    public Bundle k() {
        return getArguments();
    }

    /** Obfuscated getActivity. */
    public Activity m() {
        return getActivity();
    }

    /** Obfuscated dismiss. */
    public void b() {
        dismiss();
    }

    /** Obfuscated getDialog. */
    public Dialog c() {
        return getDialog();
    }
}
