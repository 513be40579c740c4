// Stand-in for the support library's FragmentPagerAdapter: builds each page of a ViewPager from
// the fragment getItem returns, hosted by the manager's activity.
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Attaches the page's fragment to the host activity and returns its view (null if none). */
    public View instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        if (fragment == null) {
            return null;
        }
        fragment.activity = manager.activity;
        // The support class's instantiateItem returns the fragment itself; this stub returns the
        // fragment's view instead.
        return fragment.onCreateView(manager.activity.getLayoutInflater(), container, null);
    }
}
