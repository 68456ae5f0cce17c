/*
 * Shows the songs of one MusicSet in a RecyclerView, with an optional header row, native ad slots,
 * a fast-scroll index bar and a view that locates the playing track. initView reads the set from
 * the arguments and builds the position mapper, adapter, empty-state helper and index controller,
 * then calls onRefreshUi to load the list. loadInBackground returns a SetContent, and onDataLoaded
 * casts it back and feeds it to the adapter, the index bar and the shuffle header. Every adapter
 * position passes through NativeAdPositionMapper, which translates between rows and data indices.
 * Almost every choice of layout, action and header depends on the numeric set id.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import player.DurationFormatter;
import player.PlayerController;

import drag.ItemTouchCallback;
import drag.OnItemMoveListener;
import drag.OnItemSelectedListener;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.ShuffleHeader;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.AppSettings;
import util.ColorUtils;
import util.DimenUtils;
import common.ListUtils;
import util.ToastUtils;

import concurrent.ThreadPool;

import theme.Theme;
import theme.ThemeManager;

import app.dialog.MusicMenuDialog;

import app.util.MusicPreferences;
import app.util.MusicSetUtil;
import app.util.NativeAdPositionMapper;
import app.util.TextViewUtils;

import app.theme.dialog.ThemedIndexFragment;
import app.ui.EmptyStateHelper;
import adapter.ItemSizeAdapter;
import menu.MusicSetMenu;
import image.ImageLoader;
import config.ItemSizes;
import data.PlayerManager;

public class MusicSetFragment extends ThemedIndexFragment {

    /**
     * Found on the activity, not in this fragment's layout, so the fragment only attaches it to
     * its own list and detaches it again.
     */
    private RecyclerLocationView locationView;
    /**
     * Translates adapter positions to indices in adapter.musics, skipping header and ad rows. It
     * is built with ads turned on for every set except id -1.
     */
    private NativeAdPositionMapper positionMapper;
    /**
     * Non-null only for set id -4. The adapter reads it to decide the header row and its view
     * type, so it must exist before the adapter is created.
     */
    private ShuffleHeader shuffleHeader;
    private RecyclerIndexController indexController;
    private MusicSet musicSet;
    private MusicAdapter adapter;
    private EmptyStateHelper emptyState;
    private MusicRecyclerView recyclerView;

    /**
     * Stores the set under the key "set", which loadMusicSet reads back.
     */
    public static MusicSetFragment newInstance(MusicSet musicSet) {
        MusicSetFragment musicFragment = new MusicSetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        musicFragment.setArguments(bundle);
        return musicFragment;
    }

    /**
     * A missing bundle or a missing "set" entry falls back to a freshly built all-songs set, so
     * musicSet is never null after initView.
     */
    private MusicSet loadMusicSet() {
        Bundle bundle = getArguments();
        MusicSet set = bundle != null ? bundle.getParcelable("set") : null;
        return set == null ? MusicSetUtil.createAllSongsSet(activity) : set;
    }

    @Override
    public void onMusicChanged(Music music) {
        adapter.setPlayingMusic(music);
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshUi();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onRefreshUi() {
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void applyTheme(Theme theme) {
        // Rebinding every row makes each holder apply the new theme again in bind or
        // onBindViewHolder.
        super.applyTheme(theme);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Every later step reads musicSet, so it has to be loaded first.
        musicSet = loadMusicSet();
        positionMapper = new NativeAdPositionMapper(activity, musicSet.getId() != -1);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Set before the adapter is built, because getHeaderCount and showsSpecialItems check
        // shuffleHeader.
        if (musicSet.getId() == -4)
            shuffleHeader = new ShuffleHeader(activity);
        recyclerView.setHasFixedSize(true);
        adapter = new MusicAdapter(inflater);
        // Gives the mapper the number of header rows (0 or 1) so it can skip them when it maps
        // rows to data indices.
        positionMapper.setHeaderCount(adapter.getHeaderCount());
        // Stable ids apply only to negative ids, which matches getItemId returning the row
        // position for those sets.
        adapter.setHasStableIds(musicSet.getId() < 0);
        recyclerView.setAdapter(adapter);
        emptyState = new EmptyStateHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        // Sets -1 and -3 offer a rescan of the library when empty. Positive ids open the song
        // picker for this set, and other ids get no action.
        if (musicSet.getId() == -1 || musicSet.getId() == -3) {
            emptyState.setIconVisible(true);
            emptyState.setActionText(activity.getString(R.string.rescan_library));
            emptyState.setActionVisible(true);
            emptyState.setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScanMusicActivity.start(MusicSetFragment.this.activity, true);
                }
            });
        } else if (musicSet.getId() > 0) {
            emptyState.setActionVisible(true);
            emptyState.setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMusicSelect.startActivity(MusicSetFragment.this.activity, MusicSetFragment.this.musicSet);
                }
            });
        }
        // Example: id 5 or -3 shows the empty-playlist text, while id -1 or -4 shows the general
        // empty-music text.
        emptyState.setEmptyText((musicSet.getId() == -3 || musicSet.getId() == -2 || musicSet.getId() == -11 || musicSet.getId() == 1 || musicSet.getId() > 0) ? activity.getString(R.string.music_empty_playlist) : activity.getString(R.string.music_empty));
        // The loading state lasts until onDataLoaded clears it.
        emptyState.setLoading(true);
        positionMapper.setAdEnabled(false);
        // Drag reordering applies only to positive ids. Every row is reported movable, and
        // onItemMove's bounds check drops moves that fall outside the data.
        if (musicSet.getId() > 0) {
            new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.ItemTouchConfig() {
                @Override
                public boolean isMovable(int position) {
                    return true;
                }
            })).attachToRecyclerView(recyclerView);
        }
        RecyclerIndexBar indexView = view.findViewById(R.id.recyclerview_index);
        indexController = new RecyclerIndexController(recyclerView, indexView);
        indexController.setPositionMapper(positionMapper);
        locationView = activity.findViewById(R.id.recyclerview_location);
        // Inside LibraryFragment the location view is not attached here; attachLocation and
        // detachLocation are public so it can be attached later.
        if (!(getParentFragment() instanceof LibraryFragment)) attachLocation();
        // Starts the first load. It must come last, because onDataLoaded uses emptyState, adapter
        // and indexController.
        onRefreshUi();
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // setMusics resets playingPosition to -1, so setPlayingMusic must follow it to restore the
        // highlight.
        emptyState.setLoading(false);
        SetContent setContent = (SetContent) result;
        adapter.setMusics(setContent.musics);
        adapter.setPlayingMusic(PlayerController.getInstance().getCurrentMusic());
        // Writes the loaded size back into the set, so the set holds a song count that matches the
        // list.
        musicSet.setMusicCount(ListUtils.size(adapter.musics));
        if (adapter.getItemCount() == 0) {
            emptyState.showEmpty();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showEmptyState();
            }
        } else {
            emptyState.hideEmpty();
        }
        indexController.bind(musicSet, adapter.musics);
        // SetContent.sets is filled only for id -4, the only id for which shuffleHeader exists.
        if (shuffleHeader != null) shuffleHeader.bindSets(setContent.sets);
    }

    @Override
    public void bindFloatingViews(CustomFloatingActionButton fab, RecyclerLocationView location) {
        super.bindFloatingViews(fab, location);
        if (this.locationView != null) {
            this.locationView.setAllowShown(true);
        }

        if (fab != null) {
            int type;
            if (musicSet.getId() == -5) {
                type = TextUtils.isEmpty(musicSet.getName()) ? -5 : -4;
            } else if (musicSet.getId() == -4) {
                type = -4;
            } else if (musicSet.getId() == -8) {
                type = -8;
            } else if (musicSet.getId() == -6) {
                type = -6;
            } else if (musicSet.getId() == -2) {
                type = 0;
            } else if (musicSet.getId() == -3 || musicSet.getId() == -11 || musicSet.getId() >= 1) {
                type = 1;
            } else {
                type = -1;
            }
            if (MusicPreferences.getInstance().isShowShuffleButton(type)) {
                fab.attach(recyclerView, musicSet);
            } else {
                fab.attach(null, null);
            }
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Both tags get colour state lists built from a normal text colour and the theme colour.
        // updatePlayState selects the title and artist views of the playing row, which then change
        // colour. Returning true keeps the superclass from handling these tags.
        if ("itemSelectColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils.createColorStateList(theme.getTextColor(), theme.getThemeColor()));
            }
            return true;
        }
        if ("itemSelectExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils.createColorStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));
            }
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    public void attachLocation() {
        if (locationView != null) {
            locationView.attachTo(recyclerView);
            // Seeds the view with the current highlight, so it can point at the playing row
            // straight after attaching.
            locationView.setPosition(adapter.playingPosition);
        }
    }

    public void detachLocation() {
        if (locationView != null) {
            locationView.detachFrom(recyclerView);
        }
    }

    @Override
    protected SetContent loadInBackground(Object arg) {
        SetContent setContent = new SetContent();
        setContent.musics = PlayerManager.getInstance().getMusicsOf(musicSet);
        if (musicSet.getId() == -4) {
            setContent.sets = PlayerManager.getInstance().querySets(musicSet.getPath());
        }
        return setContent;
    }

    @Override
    public void onDestroyView() {
        // Frees the ads, the index controller and the location view before super, while the views
        // still exist.
        positionMapper.destroyAds();
        indexController.release();
        detachLocation();
        super.onDestroyView();
    }

    public void showSetMenu(View v) {
        new MusicSetMenu(activity, musicSet).show(v);
    }

    /**
     * Carries both load results from loadInBackground to onDataLoaded.
     */
    private class SetContent {
        List<MusicSet> sets;
        List<Music> musics;
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnItemSelectedListener, View.OnLongClickListener {

        ImageView image;
        Music music;
        TextView titleView;
        TextView extraView;
        View menuButton;
        TextView durationView;
        PlayStateView playState;

        public MusicViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.music_item_image);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            extraView = view.findViewById(R.id.music_item_extra);
            durationView = view.findViewById(R.id.music_item_duration);
            playState = view.findViewById(R.id.music_item_state);
            TextViewUtils.enableMarquee(titleView, extraView);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            // Long-press editing applies only to negative ids. Positive ids use drag reordering.
            if (musicSet.getId() < 0) itemView.setOnLongClickListener(this);
        }

        @Override
        public void onItemSelected() {
            // The alpha change marks the dragged row. onItemClear restores it and saves the order
            // once at the end of the drag rather than after each swap.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
            adapter.persistOrderChange();
        }

        public void bind(Music music, boolean showPlayState) {
            // Re-applied on every bind, so a recycled row picks up a theme changed since it was
            // made.
            ThemeManager.getInstance().applyTheme(itemView, MusicSetFragment.this);
            this.music = music;
            ImageLoader.displayTrackThumbnail(image, music, 2);
            titleView.setText(music.getTitle());
            extraView.setText(music.getArtist());
            durationView.setText(DurationFormatter.format(music.getDuration()));
            updatePlayState(showPlayState);
        }

        public void updatePlayState(boolean showPlayState) {
            // On the playing row the play indicator takes the place of the duration. Selecting the
            // text views switches them to the theme colour set in applyThemeAttribute.
            if (showPlayState) {
                playState.setVisibility(true);
                durationView.setVisibility(View.GONE);
            } else {
                playState.setVisibility(false);
                durationView.setVisibility(View.VISIBLE);
            }
            titleView.setSelected(showPlayState);
            extraView.setSelected(showPlayState);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MusicMenuDialog.newInstance(music, musicSet).show(MusicSetFragment.this.getParentFragmentManager(), null);
            } else {
                // The player gets a snapshot, so later swaps or reloads of adapter.musics do not
                // change the list it was given.
                List<Music> musics = new ArrayList<>(adapter.musics);
                // Both branches start playback. The preference only decides whether the play
                // screen opens as well.
                if (MusicPreferences.getInstance().isTrackClickOperation()) {
                    PlayerController.getInstance().playMusic(musicSet, musics, music);
                    AndroidUtil.start(activity, MusicPlayActivity.class);
                } else {
                    PlayerController.getInstance().playMusic(musicSet, musics, music);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            ActivityEdit.start(activity, musicSet, music, v.getTop());
            return true;
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ShuffleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView countView;
        private ImageView addButton;

        ShuffleViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.music_item_shuffle_count);
            addButton = itemView.findViewById(R.id.music_item_shuffle_add);
            addButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bindCount(int count) {
            // Example: a count of 12 shows as "(12)". The add button shows only for ids of 1 or
            // more.
            countView.setText("(" + count + ")");
            addButton.setVisibility(musicSet.getId() == 1 || musicSet.getId() > 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v == addButton) {
                ActivityMusicSelect.startActivity(activity, musicSet);
            } else {
                // A copy is passed for the same reason as in MusicViewHolder. An empty list shows
                // a toast instead of shuffling.
                List<Music> copy = new ArrayList<>(adapter.musics);
                if (copy.size() == 0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                } else {
                    PlayerController.getInstance().shufflePlay(musicSet, copy);
                }
            }
        }
    }

    private class MusicAdapter extends ItemSizeAdapter<RecyclerView.ViewHolder> implements OnItemMoveListener {
        List<Music> musics;
        private LayoutInflater inflater;
        /**
         * Holds an adapter position, not a data index, with -1 meaning no row is highlighted.
         */
        private int playingPosition = -1;
        /**
         * Cached by setMusics and shown in the shuffle row. Swaps do not change it.
         */
        private int musicCount;
        /**
         * Set by each swap and cleared by persistOrderChange, so a drag that changes nothing
         * writes nothing.
         */
        private boolean orderChanged;

        public MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        private static void saveOrder(List<Music> musicList, int id) {
            PlayerManager.getInstance().saveOrder(musicList, id);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Removes the one header row from the positions. Example: a move from row 3 to row 2
            // swaps musics[2] and musics[1]. If playingPosition was 3, it becomes 2, so the
            // highlight follows the track.
            fromPosition -= 1;
            toPosition -= 1;
            // The bounds are checked against the adapter count, which includes header and ad rows.
            if (musics == null || fromPosition <= -1 || fromPosition >= getItemCount() || toPosition >= getItemCount() || toPosition <= -1) {
                return;
            }
            if (playingPosition == fromPosition + 1) {
                playingPosition = toPosition + 1;
            } else if (playingPosition == toPosition + 1) {
                playingPosition = fromPosition + 1;
            }
            Collections.swap(musics, fromPosition, toPosition);
            orderChanged = true;
        }

        @Override
        protected int getItemSize(int viewType) {
            if (viewType == 4) {
                // Type 4 is the shuffle header, sized as the album strip height plus 84 dp plus 1
                // px. Type 1 is the 40 dp shuffle row, and every other type uses the standard row
                // size.
                return AppSettings.getDimensionPx(activity, R.dimen.album_recycler_height) + DimenUtils.dpToPx(activity, 84.0f) + 1;
            } else if (viewType == 1) {
                return DimenUtils.dpToPx(activity, 40.0f);
            }
            return ItemSizes.getItemSize(activity);
        }

        @Override
        public int getItemCount() {
            return positionMapper.toAdapterCount(ListUtils.size(musics));
        }

        @Override
        public long getItemId(int position) {
            return musicSet.getId() < 0 ? position : super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // A header row is type 4 when a ShuffleHeader exists and type 1 for the shuffle row.
            // Ad rows are type 5000, and all other rows are type 2 song rows.
            if (positionMapper.isHeaderPosition(position)) {
                if (showsSpecialItems()) {
                    return shuffleHeader != null ? 4 : 1;
                }
                return 2;
            } else if (positionMapper.isAdPosition(position)) {
                // native ad item
                return 5000;
            }
            return 2;
        }

        public int getHeaderCount() {
            // One header row when showsSpecialItems is true (which also covers a non-null
            // shuffleHeader), otherwise none.
            return shuffleHeader != null || showsSpecialItems() ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ad rows only take the theme, and type 4 has no bind step because bindSets fills the
            // shuffle header.
            if (holder.getItemViewType() == 5000) {
                ((NativeAdPositionMapper.NativeAdViewHolder) holder).bindTheme(ThemeManager.getInstance().getTheme());
                return;
            } else {
                ThemeManager.getInstance().applyTheme(holder.itemView);
            }
            if (holder.getItemViewType() == 4) return;
            if (holder.getItemViewType() != 1) {
                // Song rows turn the row into a data index through the mapper, and the highlight
                // compares the row with playingPosition.
                Music music = musics.get(positionMapper.toDataPosition(position));
                ((MusicViewHolder) holder).bind(music, position == playingPosition);
            } else {
                ((ShuffleViewHolder) holder).bindCount(musicCount);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                return new NativeAdPositionMapper.NativeAdViewHolder(positionMapper.createAdContainer(R.layout.layout_native_banner_item));
            } else if (viewType == 4) {
                // Type 4 reuses the one view owned by shuffleHeader instead of inflating a new
                // one.
                return new FooterViewHolder(shuffleHeader.getView());
            } else if (viewType == 1) {
                return new ShuffleViewHolder(inflater.inflate(R.layout.fragment_music_item_random, parent, false));
            }
            return new MusicViewHolder(inflater.inflate(R.layout.fragment_music_item, parent, false));
        }

        public boolean showsSpecialItems() {
            // Since && binds tighter than ||, id -2 shows the shuffle row only outside
            // MainActivity. Ids -6, -3, -11 and 1 and up always show it, and so does any set with
            // a shuffleHeader.
            return shuffleHeader != null || musicSet.getId() == -6 || musicSet.getId() == 1
                    || musicSet.getId() == -2 && !(activity instanceof MainActivity) || musicSet.getId() == -3 || musicSet.getId() == -11 || musicSet.getId() > 1;
        }

        public void persistOrderChange() {
            // The flag is cleared first, and the list and id are copied on the calling thread. The
            // pool task then works on a copy and not on musics, which further drags can change.
            if (orderChanged) {
                orderChanged = false;
                List<Music> snapshot = new ArrayList<>(musics);
                int playlistId = musicSet.getId();
                ThreadPool.getExecutor().execute(() -> saveOrder(snapshot, playlistId));
            }
        }

        /**
         * Clears the highlight. The caller must set the playing music again, as onDataLoaded does.
         */
        public void setMusics(List<Music> musics) {
            this.musics = musics;
            playingPosition = -1;
            musicCount = ListUtils.size(musics);
            notifyDataSetChanged();
        }

        void setPlayingPosition(int position) {
            // The old row and the new row are each rebound once. Positions outside 0 to
            // getItemCount()-1, such as -1, notify nothing.
            if (playingPosition == position) return;
            int oldPos = playingPosition;
            playingPosition = position;
            if (oldPos >= 0 && oldPos < getItemCount()) notifyItemChanged(oldPos, false);
            if (playingPosition >= 0 && playingPosition < getItemCount()) notifyItemChanged(playingPosition, true);
        }

        void setPlayingMusic(Music music) {
            // indexOf uses Music.equals, and an empty or missing list gives -1. The index is then
            // mapped to a row, the form that playingPosition and the location view use.
            int pos = (musics != null && !musics.isEmpty()) ? musics.indexOf(music) : -1;
            pos = positionMapper.toAdapterPosition(pos);
            setPlayingPosition(pos);
            // Only a location view attached to this fragment's list is moved, so a view that
            // another list is using stays where it is.
            if (locationView != null && locationView.getRecyclerView() == recyclerView) {
                locationView.setPosition(pos);
            }
        }
    }
}
