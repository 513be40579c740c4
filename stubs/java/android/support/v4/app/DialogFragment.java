// Stand-in for the support library's DialogFragment, built on the framework DialogFragment: showing
// it through a support manager commits it to the host activity's framework fragment manager.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    /**
     * Commits to the activity's framework fragment manager, not to the support manager that the
     * support class uses.
     */
    public void show(FragmentManager manager, String tag) {
        show(manager.activity.getFragmentManager(), tag);
    }
}
