/*
 * Shows a small action popup for a selection of music sets. Rename is offered only when exactly
 * one set is selected, and share is always offered. The popup's gravity and screen position depend
 * on the selection size, so its offset matches the number of items. Sharing collects songs on
 * ThreadPool and hands the result back through MainThreadExecutor, while renaming opens
 * PlaylistEditDialog for the single set.
 */
package menu;

import android.view.Gravity;
import android.view.View;

import player.DurationFormatter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import common.AppSettings;
import util.DimenUtils;
import util.MainThreadExecutor;
import util.ToastUtils;

import app.dialog.PlaylistEditDialog;

import app.util.MusicShareUtils;

import concurrent.ThreadPool;

import popup.BasePopup;
import popup.PopupItem;

public class MultiSetMenu extends BasePopup<BaseActivity> {

    private List<MusicSet> musicSets;

    /**
     * initPopup runs only after musicSets is assigned, and the overridden methods here all read
     * that field.
     */
    public MultiSetMenu(BaseActivity context, List<MusicSet> musicSets) {
        super(context, false);
        this.musicSets = musicSets;
        initPopup();
    }

    @Override
    protected List<PopupItem> createMenuItems() {
        List<PopupItem> items = new ArrayList<>();
        if (musicSets.size() == 1) {
            items.add(PopupItem.create(R.string.rename));
        }
        items.add(PopupItem.create(R.string.share));
        return items;
    }

    @Override
    protected int getGravity() {
        // RTL layouts anchor to the left edge and others to the right, both at the top.
        return (AppSettings.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT)
                | Gravity.TOP;
    }

    @Override
    protected int[] getShowLocation(View parent) {
        // The offset is one 48dp row per menu item plus 10px. If 48dp converts to 96px, one set
        // gives 2*96+10 = 202 and several sets give 106.
        int offset =
                (musicSets.size() == 1 ? 2 : 1) * DimenUtils.dpToPx(activity, 48) + 10;
        int[] point = new int[2];
        parent.getLocationOnScreen(point);
        // x is pinned to 0, and y is moved up by the offset from the parent's on-screen position.
        point[0] = 0;
        point[1] -= offset;
        return point;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.share:
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Collection runs on the worker thread. An empty result shows a toast and
                        // returns, so musics.get(0) below is reached only with at least one song.
                        final List<Music> musics = DurationFormatter.collectMusics(musicSets, true);
                        if (musics.isEmpty()) {
                            ToastUtils.show(activity, R.string.select_musics_empty);
                            return;
                        }
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // One song is shared as a single item and several as a list. The
                                // share call is posted through MainThreadExecutor.
                                if (musics.size() > 1) {
                                    MusicShareUtils.share(activity, musics);
                                } else {
                                    MusicShareUtils.shareMusic(activity, musics.get(0));
                                }
                            }
                        });
                    }
                });
                break;
            case R.string.rename:
                // Guards get(0), even though the rename item is offered only for a one-set
                // selection.
                if (!musicSets.isEmpty()) {
                    PlaylistEditDialog.newMusicSetInstance(musicSets.get(0), 1).show(activity.getSupportFragmentManager(),
                            null);
                }
                break;
        }
    }
}
