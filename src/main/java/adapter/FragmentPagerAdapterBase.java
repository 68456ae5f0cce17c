package adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * A ViewPager2 adapter of child fragments of one parent fragment, each page with a title for its
 * tab.
 */
public abstract class FragmentPagerAdapterBase extends androidx.viewpager2.adapter.FragmentStateAdapter {

    public FragmentPagerAdapterBase(Fragment parent) {
        super(parent);
    }

    /**
     * The title of the page's tab.
     */
    public abstract String getPageTitle(int position);

    /**
     * Makes the tab layout show one tab per page, titled by getPageTitle, and follow the pager.
     */
    public void attachTabLayout(TabLayout tabLayout, ViewPager2 pager) {
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> tab.setText(getPageTitle(position))).attach();
    }

    /**
     * The tag under which the page at position is added to the parent's child fragments; the
     * pager's view id does not take part.
     */
    public String getItemTag(int viewId, int position) {
        return "f" + getItemId(position);
    }
}
