/*
 * Lists music sets: four built-in sets (favourite, recently added, recently played, most played)
 * followed by the playlists from PlayerManager. reloadData, triggered by onRefreshUi from
 * initView, resume refreshes and PlaylistChangeEvent, calls loadInBackground to build the list off
 * the UI thread. onDataLoaded then gives the list to the adapter and restores any saved scroll
 * position. Dragging a row swaps it in the adapter's list, renumbers every set's sort index and
 * saves the order on a background executor. Dropping a row posts a full rebind. Opening a set
 * stores the scroll position in ObjectStash, and the next load restores it.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drag.ItemTouchCallback;
import drag.OnItemMoveListener;
import drag.OnItemSelectedListener;
import adapter.BaseRecyclerAdapter;

import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.theme.dialog.ThemedIndexFragment;

import free.download.mp3.audio.music.R;

import event.PlaylistChangeEvent;

import image.FolderIcons;
import image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.ObjectStash;
import util.MainThreadExecutor;

import app.ui.EmptyStateHelper;

import menu.PlaylistMenu;

import theme.Theme;
import theme.ThemeManager;

import app.dialog.MusicSetMenuDialog;
import app.dialog.PlaylistEditDialog;

import app.util.MusicPreferences;
import app.util.MusicSetUtil;

import data.BackgroundExecutor;
import data.PlayerManager;

public class PlaylistFragment extends ThemedIndexFragment {

    /**
     * Bound to the UI thread's looper; used to post the refresh after a drag ends.
     */
    private Handler handler;
    private MusicRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private LinearLayoutManager layoutManager;
    private EmptyStateHelper emptyState;

    /**
     * One shared instance, so repeated posts can be removed as duplicates of the same runnable.
     */
    private RefreshRunnable refreshRunnable;

    /**
     * Takes no arguments; all data is loaded later through loadInBackground.
     */
    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    public void onMusicChanged(final Music music) {
        super.onMusicChanged(music);
        // After half a second, rows 2 and 3 (recently played and most played, in loadInBackground's order)
        // are refreshed, since their contents depend on the track that just started. The count
        // check guarantees index 3 exists.
        MainThreadExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getItemCount() > 3) {
                    // Runs on the main thread through MainThreadExecutor, unlike the first refresh
                    // of these sets in loadInBackground.
                    PlayerManager.getInstance().refreshMusicSet(adapter.musicSets.get(2));
                    PlayerManager.getInstance().refreshMusicSet(adapter.musicSets.get(3));
                    adapter.notifyItemChanged(2);
                    adapter.notifyItemChanged(3);
                }
            }
        }, 500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlists;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        if (adapter != null) {
            // A full rebind is needed because rows are themed in onBindViewHolder, not when the
            // theme changes.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Bound to the looper of the thread running initView, which is the UI thread.
        handler = new Handler();
        refreshRunnable = new RefreshRunnable();

        recyclerView = view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty (getItemCount returns 0) until onDataLoaded supplies the list.
        adapter = new PlaylistAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        emptyState = new EmptyStateHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        // The list shows as loading until onDataLoaded delivers the first result.
        emptyState.setLoading(true);

        // Only positions 4 and up may be dragged, so the four built-in rows keep their place.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.ItemTouchConfig() {
            @Override
            public boolean isMovable(int dragPosition) {
                // The four built-in sets at the top keep their place
                return dragPosition > 3;
            }
        }));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Starts the first load; its result arrives in onDataLoaded.
        onRefreshUi();
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        emptyState.setLoading(false);
        // The result is the PlaylistData built by loadInBackground.
        PlaylistData data = (PlaylistData) result;
        if (adapter != null) {
            adapter.setMusicSets(data.musicSets);
        }
        // Restored after the adapter has the items, so the saved position exists to scroll to.
        restoreScrollPosition();
    }

    @Override
    public void bindFloatingViews(CustomFloatingActionButton fab, RecyclerLocationView location) {
        super.bindFloatingViews(fab, location);
        if (fab != null) {
            // With the preference on, the button is attached to the list and opens the playlist
            // edit dialog. Otherwise it is attached to nothing with no click action.
            if (MusicPreferences.getInstance().isShowShuffleButton(1)) {
                fab.attach(recyclerView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlaylistEditDialog.newTargetInstance(0).show(getParentFragmentManager(), null);
                    }
                });
            } else {
                fab.attach(null, null);
            }
        }
    }

    /**
     * One row per set. musicSet is filled in on bind and read by the click handlers, so a recycled
     * holder always acts on its current set.
     */
    private class MusicViewHolder extends BaseRecyclerAdapter.ItemHolder implements OnItemSelectedListener, View.OnClickListener {
        MusicSet musicSet;
        ImageView coverView;
        TextView titleView;
        TextView extraView;
        View menuView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_image);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            menuView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClear() {
            // When a drag ends, the full rebind is posted rather than run at once, so it happens
            // after the current touch callback. The highlight from onItemSelected is also cleared.
            handler.postDelayed(refreshRunnable, 0);
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onItemSelected() {
            // A faint overlay at alpha 0x0d (about 5%): white on dark themes, black on light ones.
            int selectedColor = ThemeManager.getInstance().getTheme().isDarkTheme() ? 0x0dffffff : 0x0d000000;
            itemView.setBackgroundColor(selectedColor);
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                MusicSetMenuDialog.newInstance(musicSet, false).show(activity.getSupportFragmentManager(), null);
            } else {
                // Saved before leaving, so the next onDataLoaded after returning scrolls back to
                // the same row.
                saveScrollPosition();
                ActivityPlaylistMusic.start(activity, musicSet, false);
            }
        }
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {

        private List<MusicSet> musicSets;
        private final LayoutInflater inflater;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(final int fromPosition, final int toPosition) {
            // A move is ignored if the list is null or either index is out of range.
            if (musicSets == null || fromPosition <= -1 || fromPosition >= getItemCount() || toPosition <= -1 || toPosition >= getItemCount())
                return;
            // Swapping and then renumbering everything keeps sort indices dense and one-based.
            // After moving row 5 to 6, each set gets index position+1, so the built-ins get 1 to 4
            // and the playlists 5 onward.
            Collections.swap(musicSets, fromPosition, toPosition);
            // The background task gets its own list, so later swaps on the UI thread do not change
            // the list being saved.
            final List<MusicSet> snapshot = new ArrayList<MusicSet>(musicSets);
            for (int i = 0; i < snapshot.size(); i++) {
                snapshot.get(i).setSortIndex(i + 1);
            }
            // Persist the new order off the UI thread
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.getInstance().updatePlaylistSort(snapshot);
                }
            });
        }

        public void setMusicSets(List<MusicSet> newMusicSets) {
            musicSets = newMusicSets;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return musicSets != null ? musicSets.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The first four rows report view type 3 and the rest the adapter default (0).
            // onCreateViewHolder ignores the type, so both use the same layout.
            return position < 4 ? 3 : super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The skin is applied on every bind so recycled rows pick up the current theme.
            // applyTheme rebinds everything for the same reason.
            ThemeManager.getInstance().applyTheme(holder.itemView);

            final MusicViewHolder playlistHolder = (MusicViewHolder) holder;
            MusicSet musicSet = musicSets.get(position);

            // Sets with ids 1, -3, -2 and -11 get only their type icon. Every other set loads
            // rounded artwork with the type icon as placeholder.
            if (musicSet.getId() == 1
                    || musicSet.getId() == -3
                    || musicSet.getId() == -2 || musicSet.getId() == -11) {
                ImageLoader.clearWithPlaceholder(playlistHolder.coverView, FolderIcons.typeIcon(musicSet.getId()));
            } else {
                ImageLoader.displayRoundedSet(playlistHolder.coverView, musicSet, FolderIcons.typeIcon(musicSet.getId()));
            }

            playlistHolder.titleView.setText(musicSet.getName());
            playlistHolder.extraView.setText(MusicSetUtil.getMusicSetSubtitle(musicSet));

            playlistHolder.musicSet = musicSet;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(inflater.inflate(R.layout.activity_playlist_list_item, parent, false));
        }

    }

    /**
     * Carries the loaded list from the background load to onDataLoaded.
     */
    private static class PlaylistData {
        ArrayList<MusicSet> musicSets;
    }

    @Override
    protected PlaylistData loadInBackground(Object arg) {
        PlaylistData data = new PlaylistData();
        // Runs off the UI thread. The favourite set only gets its song count, while the other
        // three built-in sets are filled through refreshMusicSet.
        MusicSet favorite = MusicSetUtil.createFavoriteSet(activity);
        favorite.setMusicCount(PlayerManager.getInstance().getSongCount(1));
        MusicSet recentAdd = MusicSetUtil.createRecentAddSet(activity);
        PlayerManager.getInstance().refreshMusicSet(recentAdd);

        MusicSet recentPlay = MusicSetUtil.createRecentPlaySet(activity);
        PlayerManager.getInstance().refreshMusicSet(recentPlay);

        MusicSet mostPlayed = MusicSetUtil.createMostPlayedSet(activity);
        PlayerManager.getInstance().refreshMusicSet(mostPlayed);

        List<MusicSet> musicSets = PlayerManager.getInstance().getPlaylists(false);
        // Sized for the four built-ins plus every playlist. The insertion order fixes the indices
        // that onMusicChanged and isMovable rely on.
        ArrayList<MusicSet> newSets = new ArrayList<>(musicSets.size() + 4);
        newSets.add(favorite);
        newSets.add(recentAdd);
        newSets.add(recentPlay);
        newSets.add(mostPlayed);
        newSets.addAll(musicSets);
        data.musicSets = newSets;
        return data;
    }

    protected void restoreScrollPosition() {
        // Restores only when both values were saved; otherwise the list stays where the layout put
        // it.
        Object lastPosition = ObjectStash.get("FragmentPlaylist_lastPosition", true);
        Object lastOffset = ObjectStash.get("FragmentPlaylist_lastOffset", true);
        if (lastPosition != null && lastOffset != null) {
            int position = (Integer) lastPosition;
            int offset = (Integer) lastOffset;
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    private void saveScrollPosition() {
        // Saves the first attached child's adapter position and its top edge. The edge is negative
        // when the row is partly scrolled off: a row at position 7 with top -40 is restored to
        // item 7 at offset -40.
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            int lastOffset = topView.getTop();
            int lastPosition = layoutManager.getPosition(topView);
            ObjectStash.put("FragmentPlaylist_lastOffset", lastOffset);
            ObjectStash.put("FragmentPlaylist_lastPosition", lastPosition);
        }
    }

    public void showMenu(View anchor) {
        PlaylistMenu menu = new PlaylistMenu(activity);
        menu.show(anchor);
    }

    /**
     * Calling notifyDataSetChanged while RecyclerView is computing layout throws
     * IllegalStateException. In that case the runnable retries 100 ms later, first removing any
     * pending copy so retries do not pile up.
     */
    private class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100);
            }
        }
    }

    @Override
    public void onRefreshUi() {
        // Every UI refresh reloads the whole list in the background instead of patching rows.
        reloadData();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof PlaylistChangeEvent) {
            // Any playlist change triggers a full reload.
            onRefreshUi();
        }
    }

}
