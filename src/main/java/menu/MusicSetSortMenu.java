/*
 * Shows sort choices for the songs of one MusicSet and stores them per set id in MusicPreferences.
 * createMenuItems reflects the stored style and reverse flag, and onItemClick maps each entry to a
 * style string. The static sortMusicSet saves the choice and then reshuffles, re-saves the set's
 * order or just notifies listeners, depending on the style and the set id. The constructors let
 * callers hide the sort-by header and use a drop-down anchor instead of the base placement.
 */
package menu;

import android.view.View;

import player.PlayerController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import common.AppContext;
import util.ToastUtils;

import data.BackgroundExecutor;
import data.PlayerManager;

import app.util.MusicPreferences;

import popup.BasePopup;
import popup.PopupItem;

public class MusicSetSortMenu extends BasePopup<BaseActivity> {

    /**
     * showHeader controls the title row; dropDown switches showPopup to showAsDropDown on the
     * parent.
     */
    private final MusicSet musicSet;
    private final boolean showHeader;
    private final boolean dropDown;

    /**
     * Defaults to a shown header and no drop-down.
     */
    public MusicSetSortMenu(BaseActivity context, MusicSet musicSet) {
        this(context, musicSet, true);
    }

    public MusicSetSortMenu(BaseActivity context, MusicSet musicSet, boolean
            showHeader) {
        this(context, musicSet, showHeader, false);
    }

    public MusicSetSortMenu(BaseActivity context, MusicSet musicSet, boolean
            showHeader, boolean dropDown) {
        // initPopup runs only after all three fields are set, and createMenuItems and showPopup
        // read them.
        super(context, false);
        this.musicSet = musicSet;
        this.showHeader = showHeader;
        this.dropDown = dropDown;
        initPopup();
    }

    @Override
    protected List<PopupItem> createMenuItems() {
        String key = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
        // Both values are read per set id, so each set keeps its own order.
        boolean isReverse = MusicPreferences.getInstance().isSortReverse(musicSet.getId());
        List<PopupItem> items = new ArrayList<>();
        if (showHeader) {
            items.add(PopupItem.createTitle(R.string.sort_by));
        }
        // the default (track) order is offered for albums only
        if (musicSet.getId() == -5) {
            items.add(PopupItem.createCheckable(R.string.sort_default, "track".equals(key)));
        }
        items.add(PopupItem.createCheckable(R.string.sort_title, "title".equals(key) && !isReverse));
        items.add(PopupItem.createCheckable(R.string.sort_title_reverse, "title".equals(key) && isReverse));
        items.add(PopupItem.createCheckable(R.string.sort_year, "year".equals(key)));
        items.add(PopupItem.createCheckable(R.string.sort_artist, "artist".equals(key)));
        items.add(PopupItem.createCheckable(R.string.sort_album, "album".equals(key)));
        items.add(PopupItem.createCheckable(R.string.sort_folder, "folder_path".equals(key)));
        items.add(PopupItem.createCheckable(R.string.sort_add_time, "date".equals(key)));
        items.add(PopupItem.createCheckable(R.string.sort_size, "size".equals(key)));
        // "sort" is the stored style for the random entry. Choosing it reshuffles the set rather
        // than saving a computed order.
        items.add(PopupItem.createCheckable(R.string.sort_random, "sort".equals(key)));
        items.add(PopupItem.create(R.string.sort_reverse));
        return items;
    }

    @Override
    protected void showPopup(View parent) {
        if (dropDown) {
            popupWindow.showAsDropDown(parent);
        } else {
            super.showPopup(parent);
        }
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.sort_default:
                // Repeats the album check, so "track" is never stored for any other set.
                if (musicSet.getId() == -5) {
                    sortMusicSet("track", false, musicSet);
                }
                break;
            case R.string.sort_title:
                sortMusicSet("title", false, musicSet);
                break;
            case R.string.sort_title_reverse:
                sortMusicSet("title", true, musicSet);
                break;
            case R.string.sort_year:
                sortMusicSet("year", false, musicSet);
                break;
            case R.string.sort_artist:
                sortMusicSet("artist", false, musicSet);
                break;
            case R.string.sort_album:
                sortMusicSet("album", false, musicSet);
                break;
            case R.string.sort_folder:
                sortMusicSet("folder_path", false, musicSet);
                break;
            case R.string.sort_random:
                sortMusicSet("sort", false, musicSet);
                break;
            case R.string.sort_reverse:
                // Keeps the stored style (null key) and inverts only this set's flag.
                sortMusicSet(null, !MusicPreferences.getInstance().isSortReverse(musicSet.getId()), musicSet);
                break;
            case R.string.sort_add_time:
                sortMusicSet("date", false, musicSet);
                break;
            case R.string.sort_size:
                sortMusicSet("size", false, musicSet);
                break;
        }
    }

    /**
     * Preferences are written before any work is queued. For key "sort", the set is reshuffled in
     * the background. Otherwise, a set id of 0 or below only notifies, on the calling thread, and
     * saves no order. A positive id loads the set's songs with getMusicsOf, saves them as the
     * set's order in the background and then notifies. For example, id 7 with "year" stores
     * "year"/false and re-saves set 7's order, while id -5 with "year" only notifies.
     */
    private static void sortMusicSet(String key, boolean isReverse, MusicSet musicSet) {
        if (key != null) {
            MusicPreferences.getInstance().setSortStyle(musicSet.getId(), key);
        }
        MusicPreferences.getInstance().setSortReverse(musicSet.getId(), isReverse);
        Runnable runnable = null;
        // A null key (the reverse entry) never matches here, so reversing a randomly ordered set
        // takes the id branches instead of reshuffling.
        if ("sort".equals(key)) {
            runnable = () -> checkSetNotEmpty(musicSet);
        } else if (musicSet.getId() <= 0) {
            PlayerController.getInstance().notifyDataChanged();
            return;
        } else {
            runnable = new Runnable() {
                @Override
                public void run() {
                    ArrayList<Music> musicList =
                            PlayerManager.getInstance().getMusicsOf(musicSet);
                    PlayerManager.getInstance().saveOrder(musicList, musicSet.getId());
                    PlayerController.getInstance().notifyDataChanged();
                }
            };
        }
        BackgroundExecutor.execute(runnable);
    }

    /**
     * The method is static, so the toast uses the application context. A false result from
     * shuffleSet shows the empty-list toast and skips the notification.
     */
    private static void checkSetNotEmpty(MusicSet set) {
        if (!PlayerManager.getInstance().shuffleSet(set.getId())) {
            ToastUtils.show(AppContext.getInstance().getApplication(), R.string.list_is_empty);
        } else {
            PlayerController.getInstance().notifyDataChanged();
        }
    }
}
