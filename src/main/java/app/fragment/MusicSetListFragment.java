/*
 * Shows the music sets of one type, chosen by the setId argument, as a list or grid with native
 * ads and an alphabetic index bar. initView reads setId and builds the ad position mapper,
 * adapter, layout manager, empty state and index controller, then starts a load. reloadData leads
 * to loadInBackground, and its LoadResult arrives in onDataLoaded, which fills the adapter and
 * updates the empty state and index. Adapter positions include ad slots and an optional footer;
 * positionMapper converts between adapter positions and list indexes. The scroll position is saved
 * to ObjectStash before opening a set and restored after loading and on resume. Set-change and
 * library-change events trigger a reload.
 */
package app.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRecyclerAdapter;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.SpacingDecoration;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.dialog.MusicSetMenuDialog;
import app.theme.dialog.ThemedIndexFragment;
import app.ui.EmptyStateHelper;
import app.ui.FolderFooterViewHolder;

import adapter.ItemSizeAdapter;
import menu.SortMenu;
import image.FolderIcons;
import image.ImageLoader;

import app.util.AppStartupUtil;
import app.util.MusicPreferences;
import app.util.MusicSetUtil;
import app.util.NativeAdPositionMapper;
import app.util.TextViewUtils;

import free.download.mp3.audio.music.R;

import event.LibraryChangedEvent;
import event.SetChangedEvent;

import java.io.File;
import java.util.List;

import common.AppSettings;
import util.DimenUtils;
import util.DrawableUtils;
import common.FileUtils;
import common.ListUtils;
import util.ObjectStash;
import common.ScreenUtils;
import util.ViewUtils;

import theme.Theme;
import theme.ThemeManager;

import config.ItemSizes;

import data.PlayerManager;

public class MusicSetListFragment extends ThemedIndexFragment {

    private MusicRecyclerView recyclerView;
    private SetAdapter setAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerIndexController indexController;
    private EmptyStateHelper emptyState;
    private NativeAdPositionMapper positionMapper;
    /**
     * Set type shown here. It is -5 when no argument is given. -6 is the folder list, which gets a
     * footer slot, always uses list mode and uses folder-specific layouts and binding.
     */
    public int setId;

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
        super.applyTheme(theme);
        if (setAdapter != null) {
            setAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to -5 when the argument is missing.
            setId = bundle.getInt("setId", -5);
        } else {
            setId = -5;
        }
        // Must exist before the adapter is attached, because getItemCount, getItemViewType and the
        // grid span lookup all ask it.
        positionMapper = new NativeAdPositionMapper(activity, true);
        if (setId == -6) {
            // The folder list reserves one footer slot, which the adapter draws as view type 12.
            positionMapper.setFooterCount(1);
        }
        recyclerView = view.findViewById(R.id.recyclerview);
        setAdapter = new SetAdapter(inflater);
        // Item ids are the adapter positions themselves (see getItemId).
        setAdapter.setHasStableIds(true);
        // Needs recyclerView and setAdapter to be assigned. indexController is still null here, so
        // its refresh is skipped.
        updateLayoutManager();
        recyclerView.setAdapter(setAdapter);

        emptyState = new EmptyStateHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyState.setIconVisible(true);
        emptyState.setActionVisible(true);
        emptyState.setActionText(activity.getString(R.string.rescan_library));
        emptyState.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanMusicActivity.start(activity, true);
            }
        });
        // The loading state stays on until onDataLoaded turns it off.
        emptyState.setLoading(true);

        RecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
        indexController = new RecyclerIndexController(recyclerView, indexBar);
        indexController.setPositionMapper(positionMapper);

        onRefreshUi();
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        emptyState.setLoading(false);
        // The result is the LoadResult built by loadInBackground.
        LoadResult loadResult = (LoadResult) result;
        if (setAdapter != null) {
            setAdapter.setSets(loadResult.sets);
            // The count comes from positionMapper, so it includes any ad or footer slots the
            // mapper adds.
            if (setAdapter.getItemCount() == 0) {
                emptyState.showEmpty();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showEmptyState();
                }
            } else {
                emptyState.hideEmpty();
            }
            indexController.update(setId, loadResult.sets);
        }
        // Restores only after the new list is set, so the saved position refers to loaded items.
        restoreScrollPosition();
    }

    @Override
    public void bindFloatingViews(CustomFloatingActionButton fab, RecyclerLocationView location) {
        super.bindFloatingViews(fab, location);
        if (fab != null) {
            // The shuffle button is attached to the list only when the preference for this set
            // type enables it.
            if (MusicPreferences.getInstance().isShowShuffleButton(setId)) {
                fab.attach(recyclerView, null);
            } else {
                fab.attach(null, null);
            }
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Both branches fall through to the superclass, so it can still apply its own handling for
        // the same tag.
        if ("albumShapeBg".equals(tag)) {
            int dp4 = DimenUtils.dpToPx(view.getContext(), 4.0F);
            ViewUtils.setBackground(view, DrawableUtils.createRoundRect(dp4,
                    theme.isLightTheme() ? 0xFFE5E5E5 : 0x1AFFFFFF));
        } else if ("musicItemBg".equals(tag) && setAdapter.gridMode) {
            float dp4 = DimenUtils.dpToPx(activity, 4.0F);
            ViewUtils.setBackground(view, DrawableUtils.createRoundRect(dp4,
                    ThemeManager.getInstance().getTheme().isLightTheme() ? 0x1A000000 : 0x1AFFFFFF));
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    /**
     * The horizontal spacing is 16 dp in landscape and 8 dp in portrait, and the vertical spacing
     * is 8 dp. The list padding equals the spacing. Each call adds a new decoration, so callers
     * remove the old one first.
     */
    private void applyItemDecoration() {
        int mh = isLandscape ? DimenUtils.dpToPx(activity, 16.0F) : DimenUtils.dpToPx(activity, 8.0F);
        int mv = DimenUtils.dpToPx(activity, 8.0F);
        itemDecoration = new SpacingDecoration(mh, mv);
        recyclerView.setPadding(mh, mv, mh, mv);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only grid mode depends on orientation: its spacing and column count change.
        if (setAdapter != null && setAdapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            applyItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                // Three columns in landscape, two in portrait, the same as in updateLayoutManager.
                int spanCount = isLandscape ? 3 : 2;
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        }
    }

    public static MusicSetListFragment newInstance(int setId) {
        MusicSetListFragment fragment = new MusicSetListFragment();
        Bundle args = new Bundle();
        args.putInt("setId", setId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Releases the ads and the index controller before the superclass tears the view down.
        positionMapper.destroyAds();
        indexController.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollPosition();
    }

    private void restoreScrollPosition() {
        Object pos = ObjectStash.get("FragmentAlbum_lastPosition", true);
        Object off = ObjectStash.get("FragmentAlbum_lastOffset", true);
        // Both values must be present; if either is missing, nothing is restored.
        if (pos != null && off != null) {
            int position = (Integer) pos;
            int offset = (Integer) off;
            // GridLayoutManager extends LinearLayoutManager, so this covers grid mode too.
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    private void saveScrollPosition() {
        // Records the first attached child's adapter position and its top edge, which is negative
        // when the row is partly scrolled off. The position includes ad slots, which matches what
        // scrollToPositionWithOffset expects when restoring.
        View firstChildView = layoutManager.getChildAt(0);
        if (firstChildView != null) {
            int offset = firstChildView.getTop();
            int position = layoutManager.getPosition(firstChildView);
            ObjectStash.put("FragmentAlbum_lastOffset", offset);
            ObjectStash.put("FragmentAlbum_lastPosition", position);
        }
    }

    @Override
    protected LoadResult loadInBackground(Object arg) {
        LoadResult result = new LoadResult();
        // The two extra folder entries are appended after the queried sets, so they appear at the
        // end of the list.
        result.sets = PlayerManager.getInstance().queryMusicSets(setId);
        // The folder list also carries the directory and hidden-folders entries when enabled.
        if (setId == -6) {
            if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                result.sets.add(MusicSetUtil.createMusicDirectorySet(activity));
            }
            if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                result.sets.add(MusicSetUtil.createHiddenFoldersSet(activity));
            }
        }
        result.totalCount = PlayerManager.getInstance().getSongCount(-1);
        return result;
    }

    /**
     * View types are 5000 for an ad slot, 12 for the folder footer, 2 for a grid item, and the
     * superclass's type otherwise.
     */
    private class SetAdapter extends ItemSizeAdapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private List<MusicSet> sets;
        private boolean gridMode;

        SetAdapter(final LayoutInflater layoutInflater) {
            inflater = layoutInflater;
        }

        @Override
        protected int getItemSize(int viewType) {
            // Grid item size is (screen width / columns) - 2·horizontal + 2·vertical + the share
            // margin. Example: a landscape screen 2400 px wide, 3 columns, density 2 gives
            // horizontal 32 px and vertical 16 px: 800 - 64 + 32 = 768 px plus the margin. In
            // portrait the two spacings are equal and cancel out.
            if (viewType == 2 && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                int spanCount = ((GridLayoutManager) (recyclerView.getLayoutManager())).getSpanCount();
                int mh = isLandscape ? DimenUtils.dpToPx(activity, 16.0F) : DimenUtils.dpToPx(activity, 8.0F);
                int mv = DimenUtils.dpToPx(activity, 8.0F);
                int sw = ScreenUtils.getScreenWidth(activity);
                return (sw / spanCount) - 2 * mh + 2 * mv + AppSettings.getDimensionPx(activity, R.dimen.album_grid_share_margin_size);
            }
            return ItemSizes.getItemSize(activity);
        }

        @Override
        public int getItemCount() {
            // The number of sets is mapped to include ad and footer slots.
            return positionMapper.toAdapterCount(ListUtils.size(sets));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ad and footer holders are set up in onCreateViewHolder and need no binding here.
            if (holder.getItemViewType() == 5000 || holder.getItemViewType() == 12) {
                return;
            }
            ThemeManager.getInstance().applyTheme(holder.itemView, MusicSetListFragment.this);
            SetViewHolder setHolder = (SetViewHolder) holder;
            // Converts the adapter position to a list index, skipping the ad slots before it.
            MusicSet set = sets.get(positionMapper.toDataPosition(position));
            // Folder icons depend on whether the path is hidden. Other types get a type icon, and
            // the last argument is true in list mode.
            if (set.getType() == -6) {
                ImageLoader.displayRoundedSet(setHolder.albumImage, set,
                        FolderIcons.folderIcon(FileUtils.isHiddenPath(set.getPath())));
            } else {
                ImageLoader.displayRoundedSetOptional(setHolder.albumImage, set,
                        FolderIcons.typeIcon(set.getType()), !gridMode);
            }
            // All types but -14 and -16 show the menu, subtitle and description, and the title gets 12 dp
            // of right padding so it clears the menu.
            boolean showMenu = set.getType() != -14
                    && set.getType() != -16;
            int padding = showMenu ? DimenUtils.dpToPx(activity, 12.0F) : 0;
            setHolder.titleView.setPadding(0, 0, padding, 0);
            ViewUtils.setVisible(setHolder.artistView, showMenu);
            ViewUtils.setVisible(setHolder.menuButton, showMenu);
            TextView descView = setHolder.descView;
            if (descView != null) {
                ViewUtils.setVisible(descView, showMenu);
            }
            // For folders, the title is the last path segment (for example, /sdcard/Music gives
            // Music), the second line shows the full path and the description shows the subtitle.
            // The description is then forced visible.
            if (set.getType() == -6) {
                setHolder.titleView.setText(new File(set.getPath()).getName());
                setHolder.artistView.setText(set.getPath());
                setHolder.descView.setText(MusicSetUtil.getMusicSetSubtitle(set));
                setHolder.descView.setVisibility(View.VISIBLE);
            } else {
                // For other types, the path is used as the title and the subtitle goes on the
                // second line.
                setHolder.titleView.setText(set.getPath());
                setHolder.artistView.setText(MusicSetUtil.getMusicSetSubtitle(set));
                if (descView != null) {
                    descView.setVisibility(View.GONE);
                }
            }
            setHolder.menuButton.setOnClickListener(setHolder);
            // Stored so the click handlers know which set this row shows.
            setHolder.boundSet = set;
        }

        public void setSets(List<MusicSet> sets) {
            this.sets = sets;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Ad slots are checked before the footer.
            if (positionMapper.isAdPosition(position)) {
                return 5000;
            }
            if (positionMapper.isFooterAd(position, ListUtils.size(sets))) {
                return 12;
            }
            // Grid items report type 2, which getItemSize uses to size them as grid cells.
            return gridMode ? 2 : super.getItemViewType(position);
        }

        void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                NativeAdPositionMapper.NativeAdViewHolder adHolder = new NativeAdPositionMapper.NativeAdViewHolder(
                        positionMapper.createAdContainer(R.layout.layout_native_banner_item));
                adHolder.bindTheme(ThemeManager.getInstance().getTheme());
                return adHolder;
            }
            if (viewType == 12) {
                FolderFooterViewHolder footerHolder = new FolderFooterViewHolder(
                        inflater.inflate(R.layout.fragment_folder_footer, parent, false));
                footerHolder.bindTheme(ThemeManager.getInstance().getTheme());
                return footerHolder;
            }
            // Grid layout comes first, then the folder row for setId -6, then the album row. setId
            // -6 never reaches grid mode, because updateLayoutManager forces list mode for it.
            int layoutId = gridMode ? R.layout.fragment_album_grid_item : setId == -6 ? R.layout.fragment_folder_list_item : R.layout.fragment_album_list_item;
            return new SetViewHolder(inflater.inflate(layoutId, parent, false));
        }
    }

    private class SetViewHolder extends BaseRecyclerAdapter.ItemHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView albumImage, menuButton;
        TextView titleView, artistView, descView;
        MusicSet boundSet;

        public SetViewHolder(View view) {
            super(view);
            albumImage = view.findViewById(R.id.music_item_image);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            descView = view.findViewById(R.id.music_item_des);
            TextViewUtils.enableMarquee(titleView, artistView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The menu button gets this listener in onBindViewHolder. Any other view here is the
            // row itself.
            if (view == menuButton) {
                MusicSetMenuDialog.newInstance(boundSet, false).show(getParentFragmentManager(), null);
            } else {
                // Saved before leaving, so coming back restores the scroll spot.
                saveScrollPosition();
                // Routes by the set's type: -16 opens the directory screen, -6 a playlist-style
                // folder view, -14 hidden folders, and anything else the album screen.
                if (boundSet.getType() == -16) {
                    ActivityMusicDirectory.start(activity);
                } else if (boundSet.getType() == -6) {
                    ActivityPlaylistMusic.start(activity, boundSet, false);
                } else if (boundSet.getType() == -14) {
                    ActivityHiddenFolders.start(activity);
                } else {
                    ActivityAlbumMusic.start(activity, boundSet, false);
                }
                AppStartupUtil.recordVisit(activity, true);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // The -14 and -16 entries can't be edited. The long press is consumed in every case.
            if (boundSet.getType() != -14 && boundSet.getType() != -16) {
                ActivityMusicSetEdit.start(activity, setId, setAdapter.sets, boundSet, view.getTop());
            }
            return true;
        }
    }

    /**
     * Holds what loadInBackground produces for onDataLoaded.
     */
    private class LoadResult {
        int totalCount;
        List<MusicSet> sets;
    }

    public void showSortMenu(View view) {
        new SortMenu(activity, setId, setAdapter.sets).show(view);
    }

    public void updateLayoutManager() {
        if (recyclerView != null) {
            // The folder list always uses list mode (0). A stored value of 1 selects the grid.
            int viewAs = setId == -6 ? 0 : MusicPreferences.getInstance().getViewAs(setId);
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            if (viewAs == 1) {
                applyItemDecoration();
                GridLayoutManager gridManager = new GridLayoutManager(activity, isLandscape ? 3 : 2);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Ad slots span the whole row. Every other item takes one column.
                        return positionMapper.isAdPosition(position) ? gridManager.getSpanCount() : 1;
                    }
                });
                layoutManager = gridManager;
                setAdapter.setGridMode(true);
            } else {
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                setAdapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(layoutManager);
            // This is null on the first call from initView and is refreshed on later layout
            // switches.
            if (indexController != null) {
                indexController.refresh();
            }
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // A change to any set or to the library reloads the whole list.
        if (event instanceof SetChangedEvent
                || event instanceof LibraryChangedEvent) {
            reloadData();
        }
    }
}
