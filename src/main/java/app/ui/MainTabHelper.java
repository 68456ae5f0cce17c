/*
 * Manages the main screen's seven tabs, each a TabChild pairing a tab id with a visibility flag.
 * loadTabList reads the saved order and visibility from MusicPreferences, falling back to
 * defaults, and saveTabList writes them back as text. createTabSources and getTabNames turn the
 * same list into fragments and upper-case titles for shown tabs only, in list order, so the two
 * results line up by index. getTabIdAt and getTabPosition convert between pager positions, which
 * count only shown tabs, and tab ids.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import app.fragment.MusicSetFragment;
import app.fragment.MusicSetListFragment;
import app.fragment.PlaylistFragment;
import app.theme.dialog.ThemedIndexFragment;
import app.util.MusicPreferences;
import app.util.MusicSetUtil;

import common.AppContext;
import common.Logger;

public class MainTabHelper {
    /**
     * Ids run from 0 to TAB_COUNT - 1; id 0 has no constant and falls to the default branches
     * below, which give the recent-play tab.
     */
    private static final int TAB_COUNT = 7;
    private static final int TAB_SONG = 1;
    private static final int TAB_ALBUM = 2;
    private static final int TAB_ARTIST = 3;
    private static final int TAB_FOLDER = 4;
    private static final int TAB_GENRE = 5;
    private static final int TAB_PLAY_LIST = 6;

    /**
     * Fields are public and mutable, and loadTabList flips show in place on a default list. Two
     * instances are equal only when both id and visibility match.
     */
    public static final class TabChild {
        public int id;
        public boolean show;

        public TabChild(int id, boolean show) {
            this.id = id;
            this.show = show;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || TabChild.class != o.getClass()) return false;
            TabChild tabChild = (TabChild) o;
            return this.id == tabChild.id && this.show == tabChild.show;
        }

        @Override
        public String toString() {
            return "TabChild{id=" + this.id + ", show=" + this.show + '}';
        }
    }

    /**
     * Every id from 0 to 6 in order, all shown, so in the default layout pager positions equal tab
     * ids.
     */
    public static List<TabChild> defaultTabs() {
        List<TabChild> list = new ArrayList<>(TAB_COUNT);
        for (int i = 0; i < TAB_COUNT; i++) {
            list.add(new TabChild(i, true));
        }
        return list;
    }

    /**
     * Hidden entries are skipped, so an index into the result is a pager position, not a tab id;
     * new fragments are created on every call.
     */
    public static List<ThemedIndexFragment> createTabSources(Context context, List<TabChild> tabList) {
        List<ThemedIndexFragment> tabSourceList = new ArrayList<>(tabList.size());
        ThemedIndexFragment itemSource;
        for (TabChild entry : tabList) {
            if (entry.show) {
                itemSource = createTabSource(context, entry.id);
                tabSourceList.add(itemSource);
            }
        }
        return tabSourceList;
    }

    /**
     * Any id outside 1 to 6, including 0, gets the recent-play set fragment. The four list tabs
     * differ only in the negative code passed to MusicSetListFragment.
     */
    private static ThemedIndexFragment createTabSource(Context context, int tab) {
        switch (tab) {
            case TAB_SONG:
                return MusicSetFragment.newInstance(MusicSetUtil.createAllSongsSet(context));
            case TAB_ALBUM:
                return MusicSetListFragment.newInstance(-5);
            case TAB_ARTIST:
                return MusicSetListFragment.newInstance(-4);
            case TAB_FOLDER:
                return MusicSetListFragment.newInstance(-6);
            case TAB_GENRE:
                return MusicSetListFragment.newInstance(-8);
            case TAB_PLAY_LIST:
                return PlaylistFragment.newInstance();
            default:
                return MusicSetFragment.newInstance(MusicSetUtil.createRecentPlaySet(context));
        }
    }

    /**
     * Joins the plain-case names of all seven ids in id order, ignoring saved order and
     * visibility; it uses the application context, so it needs none from the caller.
     */
    public static String getAllTabNames() {
        Context context = AppContext.getInstance().getApplication();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < TAB_COUNT; i++) {
            sb.append(getTabName(context, i, false));
            if (i != TAB_COUNT - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Mirrors createTabSource, so unknown ids, including 0, map to the recent string. toUpperCase
     * without a Locale uses the device's default locale.
     */
    public static String getTabName(Context context, int tabId, boolean upperCase) {
        int nameRes;
        switch (tabId) {
            case TAB_SONG:
                nameRes = R.string.songs;
                break;
            case TAB_ALBUM:
                nameRes = R.string.albums;
                break;
            case TAB_ARTIST:
                nameRes = R.string.artists;
                break;
            case TAB_FOLDER:
                nameRes = R.string.folders;
                break;
            case TAB_GENRE:
                nameRes = R.string.genres;
                break;
            case TAB_PLAY_LIST:
                nameRes = R.string.playlists;
                break;
            default:
                nameRes = R.string.recent;
                break;
        }
        String name = context.getString(nameRes);
        return upperCase ? name.toUpperCase() : name;
    }

    /**
     * Uses the same shown-only filter and order as createTabSources, so title i belongs to
     * fragment i.
     */
    public static List<String> getTabNames(Context context, List<TabChild> tabList) {
        List<String> list = new ArrayList<>(tabList.size());
        for (TabChild entry : tabList) {
            if (entry.show) {
                list.add(getTabName(context, entry.id, true));
            }
        }
        return list;
    }

    /**
     * Saved text holds TAB_COUNT pairs of id,show separated by semicolons, as written by
     * saveTabList; for example 0,1;1,1;2,0;3,1;4,1;5,1;6,1 yields every tab shown except id 2. A
     * missing value gives the defaults.
     */
    public static List<TabChild> loadTabList() {
        String savedTabText = MusicPreferences.getInstance().getTab();
        List<TabChild> tabList;
        if (savedTabText == null) {
            tabList = defaultTabs();
        } else {
            String[] tabPairs = savedTabText.split(";");
            // Any pair count other than seven yields defaults, with four pairs as the one case
            // migrated below.
            if (tabPairs.length != TAB_COUNT) {
                tabList = defaultTabs();
                if (tabPairs.length == 4) {
                    // Four-entry layout: map its ids onto the seven-tab layout and save it again
                    for (String pair : tabPairs) {
                        String[] parts = pair.split(",");
                        // A malformed pair ends the migration early: the default list, possibly
                        // already partly updated, is returned and nothing is saved.
                        if (parts.length != 2) {
                            return tabList;
                        }
                        try {
                            int tabId = Integer.parseInt(parts[0]);
                            boolean show = Integer.parseInt(parts[1]) != 0;
                            // Old id 3 becomes 5 and every other id shifts up by one, so 3,0 hides
                            // genres (5) and 0,1 shows songs (1); when the old ids are 0 to 3, new
                            // ids 0, 4 and 6 keep their default visibility.
                            if (tabId == 3) {
                                tabId += 2;
                            } else {
                                tabId += 1;
                            }
                            tabList.get(tabId).show = show;
                        } catch (NumberFormatException e) {
                            if (Logger.DEBUG) {
                                e.printStackTrace();
                            }
                            // A non-numeric value discards the partial migration and returns fresh
                            // defaults without saving.
                            return defaultTabs();
                        }
                    }
                    // Once saved in the seven-pair format, later loads take the direct parsing
                    // path below.
                    saveTabList(tabList);
                }
            } else {
                // Pairs are kept in their saved order, which is the tab order; ids are used as
                // stored and not range-checked.
                tabList = new ArrayList<>(TAB_COUNT);
                for (String pair : tabPairs) {
                    String[] parts = pair.split(",");
                    if (parts.length != 2) {
                        return defaultTabs();
                    }
                    try {
                        // Any non-zero show value counts as shown, matching the 1 and 0 that
                        // saveTabList writes.
                        tabList.add(new TabChild(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) != 0));
                    } catch (NumberFormatException e) {
                        if (Logger.DEBUG) {
                            e.printStackTrace();
                        }
                        return defaultTabs();
                    }
                }
            }
        }
        return tabList;
    }

    public static void saveTabList(List<TabChild> tabList) {
        // Only a full seven-entry list is stored; null or any other size is dropped, with an error
        // log in debug builds, and the saved value stays as it was.
        if (tabList == null || tabList.size() != TAB_COUNT) {
            if (Logger.DEBUG) {
                Log.e("MainTabHelper", "saveTabList failed!");
                return;
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Entries are written in list order, not id order, so a reordered list survives a round
        // trip through loadTabList.
        for (int i = 0; i < tabList.size(); i++) {
            TabChild tabChild = tabList.get(i);
            sb.append(tabChild.id);
            sb.append(",");
            sb.append(tabChild.show ? 1 : 0);
            if (i != tabList.size() - 1) {
                sb.append(";");
            }
        }
        MusicPreferences.getInstance().setTab(sb.toString());
    }

    /**
     * Counts only shown entries until the count reaches position; with ids 0, 1, 2 where only id 1
     * is hidden, position 1 returns id 2. A position past the last shown tab returns TAB_GENRE.
     */
    public static int getTabIdAt(List<TabChild> tabList, int position) {
        int count = 0;
        int i = 0;
        while (true) {
            if (i >= tabList.size()) {
                return TAB_GENRE;
            }
            TabChild tabChild = tabList.get(i);
            if (tabChild.show) {
                if (position == count) {
                    return tabChild.id;
                }
                count++;
            }
            i++;
        }
    }

    /**
     * @return 0 - TAB_COUNT - 1
     */
    public static int getTabPosition(List<TabChild> tabList, int tab) {
        // Inverse of getTabIdAt: shownPosition counts shown entries before the match, so id 2 in
        // that same list gives 1. A hidden tab gives 0, and an absent tab returns position, which
        // stays 0.
        int shownPosition = 0;
        int position = 0;
        for (int i = 0; i < tabList.size(); i++) {
            TabChild tabChild = tabList.get(i);
            if (tabChild.id == tab) {
                return tabChild.show ? shownPosition : 0;
            }
            if (tabChild.show) {
                shownPosition++;
            }
        }
        return position;
    }
}
