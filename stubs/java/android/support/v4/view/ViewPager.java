// Stand-in for the support library's ViewPager: holds every page of its adapter, shows one at a
// time and reports page changes to its listener.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private FragmentPagerAdapter adapter;
    private OnPageChangeListener listener;
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pages are built once the pager is attached to its window, after the activity's onCreate,
     * as the real pager builds them on its first layout. No page selection is reported here.
     */
    public void setAdapter(final FragmentPagerAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        current = 0;
        if (adapter != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (ViewPager.this.adapter == adapter && getChildCount() == 0) {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            View page = adapter.instantiateItem(ViewPager.this, i);
                            addView(page != null ? page : new View(getContext()));
                        }
                        showCurrent();
                    }
                }
            });
        }
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Every page is built and kept, which meets any limit. */
    public void setOffscreenPageLimit(int limit) {
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        // An out-of-range item is ignored here, while the support ViewPager clamps it to the first
        // or last page.
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == current) {
            return;
        }
        current = item;
        showCurrent();
        // Only onPageSelected is reported; onPageScrolled and onPageScrollStateChanged are never
        // called, unlike the support pager while it scrolls.
        if (listener != null) {
            listener.onPageSelected(item);
        }
    }

    private void showCurrent() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
        }
    }
}
