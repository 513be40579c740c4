// Stand-in for the support library's FragmentManager: it only knows its host activity, which
// hosts the pager pages and the dialogs shown through it.
package android.support.v4.app;

public class FragmentManager {
    final FragmentActivity activity;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }
}
