// Stand-in for the support library's FragmentPagerAdapter under its obfuscated name: a(int) is
// getItem, b() getCount and c(int) getPageTitle.
package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class r extends FragmentPagerAdapter {

    public r(n manager) {
        super(manager);
    }

    public abstract i a(int position);

    public abstract int b();

    public CharSequence c(int position) {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return c(position);
    }
}
