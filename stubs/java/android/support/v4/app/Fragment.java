// Stand-in for the support library's Fragment as a pager page: FragmentPagerAdapter attaches it to
// the host activity, then asks it for its view.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentActivity activity;

    public final FragmentActivity getActivity() {
        return activity;
    }

    /** The host activity's fragment manager. */
    public final FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
