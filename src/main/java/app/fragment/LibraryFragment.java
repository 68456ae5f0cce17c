/*
 * Hosts the music library as a toolbar and a tab strip over a ViewPager2 whose pages are child
 * fragments built from MainTabHelper's tab list. initView builds the toolbar, the tabs and the
 * adapter, then selects the page whose tab id was saved in MusicPreferences. onPause writes the
 * current page's tab id back, so the choice carries over to the next load. Toolbar clicks and
 * floating-view binding are passed on to whichever child page is shown, found through
 * getCurrentFragment. Selecting a tab refreshes the activity's floating views, and for tab id 6 it
 * also notifies MainActivity.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import free.download.mp3.audio.music.R;

import java.util.List;

import adapter.FragmentPagerAdapterBase;

import app.dialog.ShuffleSettingDialog;
import app.theme.dialog.ThemedIndexFragment;

import app.ui.MainTabHelper;

import app.util.MusicPreferences;
import app.util.ToolbarColorHelper;

import util.ColorUtils;
import util.DimenUtils;
import common.ListUtils;
import common.ScreenUtils;
import common.StatusBarUtils;
import util.ViewUtils;

import theme.Theme;
import theme.ThemeManager;

/**
 * 音乐库
 */
public class LibraryFragment extends ThemedIndexFragment
        implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    private ViewPager2 pager;
    private LibraryPagerAdapter pagerAdapter;
    private AppBarLayout appBarLayout;
    /**
     * Set in initView. The pager positions, the adapter's titles and fragments, and every tab-id
     * lookup all index into this same list, so their positions must line up.
     */
    private List<MainTabHelper.TabChild> pageTypes;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
    }

    /**
     * Gives every tab a minimum width of a fixed share of the screen: on a 1080 px wide screen,
     * 1080 / 4.5 = 240 px. Each tab is also padded 8 dp on both sides and its text is centered.
     */
    private void setupTabs(TabLayout tabLayout) {
        int minWidth = (int) (ScreenUtils.getScreenWidth(activity) / 4.5f);
        int padding = DimenUtils.dpToPx(activity, 8);
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.view.setMinimumWidth(minWidth);
                tab.view.setPadding(padding, 0, padding, 0);
                tab.view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        }
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.music_player);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openDrawer();
                }
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_library);
        toolbar.getMenu().findItem(R.id.main_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        // The app-wall item is hidden when the host activity is ActivityTheme and shown for any
        // other host.
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(!(activity instanceof ActivityTheme));
        ToolbarColorHelper.apply(toolbar);

        appBarLayout = view.findViewById(R.id.appbar_layout);
        int accentColor = ThemeManager.getInstance().getTheme().getThemeColor();
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(accentColor);
        // The tab text colors are built from white and the theme color, the same color used for
        // the selection indicator.
        tabLayout.setTabTextColors(ColorUtils.createColorStateList(Color.WHITE, accentColor));

        pager = view.findViewById(R.id.pager);
        pageTypes = MainTabHelper.loadTabList();
        pagerAdapter = new LibraryPagerAdapter(activity, this, pageTypes);
        pager.setAdapter(pagerAdapter);
        pagerAdapter.attachTabLayout(tabLayout, pager);
        tabLayout.addOnTabSelectedListener(this);

        // The saved tab id is mapped back to a position in pageTypes, and that page is selected
        // without a scroll animation.
        int tabId = MusicPreferences.getInstance().getTabId();
        int index = MainTabHelper.getTabPosition(pageTypes, tabId);
        pager.setCurrentItem(index, false);
        // Runs after the pager is laid out. Tab sizing is applied then, and onTabSelected is
        // called by hand for the restored page so that the floating-view refresh and the tab id 6
        // check happen for it too.
        ViewUtils.runAfterLayout(
                pager,
                new Runnable() {
                    @Override
                    public void run() {
                        setupTabs(tabLayout);
                        onTabSelected(tabLayout.getTabAt(pager.getCurrentItem()));
                    }
                });
    }

    /**
     * With a pager, binding is passed to the child page being shown. The lookup is posted to the
     * pager's queue, and while the child is missing or not yet added it is posted again every 50
     * ms. A MusicSetFragment child also gets attachLocation. Without a pager, the base class binds
     * the views to this fragment.
     */
    @Override
    public void bindFloatingViews(
            CustomFloatingActionButton fab, RecyclerLocationView location) {
        if (this.pager != null) {
            this.pager.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ThemedIndexFragment fragment = (ThemedIndexFragment) getCurrentFragment();
                                if (fragment != null && fragment.isAdded()) {
                                    fragment.bindFloatingViews(fab, location);
                                    if (fragment instanceof MusicSetFragment)
                                        ((MusicSetFragment) fragment).attachLocation();
                                } else {
                                    pager.postDelayed(this, 50);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            super.bindFloatingViews(fab, location);
        }
    }

    /**
     * The child page is found by the tag the adapter gives for the pager id and the current
     * position. Any exception, such as a null pager or adapter before initView, gives null.
     */
    public Fragment getCurrentFragment() {
        try {
            return findChildFragment(pagerAdapter.getItemTag(pager.getId(), pager.getCurrentItem()));
        } catch (Exception e) {
            return null;
        }
    }

    public void expandAppBar() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, false);
        }
    }

    /**
     * Only a MusicSetListFragment page is refreshed. A null page or any other type is ignored,
     * because instanceof is false for null.
     */
    public void refreshCurrentFragment() {
        ThemedIndexFragment fragment = (ThemedIndexFragment) getCurrentFragment();
        if (fragment instanceof MusicSetListFragment)
            ((MusicSetListFragment) fragment).updateLayoutManager();
    }

    /**
     * The overflow button acts on the page being shown: each of the three page types opens its own
     * menu, and any other page ignores the click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_search) {
            ActivitySearch.start(this.activity);
        } else if (v.getId() == R.id.menu_more) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof MusicSetFragment)
                ((MusicSetFragment) fragment).showSetMenu(v);
            else if (fragment instanceof MusicSetListFragment)
                ((MusicSetListFragment) fragment).showSortMenu(v);
            else if (fragment instanceof PlaylistFragment)
                ((PlaylistFragment) fragment).showMenu(v);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the tab id, not the position; initView maps it back to a position through
        // getTabPosition on the next load.
        int position = pager.getCurrentItem();
        if (pageTypes != null) {
            int tabId = MainTabHelper.getTabIdAt(pageTypes, position);
            MusicPreferences.getInstance().setTabId(tabId);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.refreshFloatingViews();
        // Only tab id 6 with a MainActivity host gets the extra call; every other case just
        // refreshes the floating views.
        if (pageTypes != null && MainTabHelper.getTabIdAt(pageTypes, tab.getPosition()) == 6) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onSpecialTabSelected();
            }
        }
    }

    /**
     * A new shuffle-button setting reaches the tab shown at once, as a tab choice does.
     */
    @Override
    public void onEvent(Object event) {
        if (event instanceof ShuffleSettingDialog.ShuffleSettingChangedEvent) {
            activity.refreshFloatingViews();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Builds all titles and page fragments once, in the constructor. createFragment returns the
     * prebuilt instance for a position instead of making a new one, and the item count is the size
     * of that fragment list.
     */
    private static final class LibraryPagerAdapter extends FragmentPagerAdapterBase {

        private List<String> titles;
        private List<ThemedIndexFragment> fragments;

        public LibraryPagerAdapter(
                BaseActivity activity, Fragment parent, List<MainTabHelper.TabChild> pageTypes) {
            super(parent);
            titles = MainTabHelper.getTabNames(activity, pageTypes);
            fragments = MainTabHelper.createTabSources(activity, pageTypes);
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(fragments);
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public String getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
