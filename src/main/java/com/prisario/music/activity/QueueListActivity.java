/*
 * Shows the player's current queue as a list that highlights the playing song and has a title of
 * the form "(position/size)". Rows can be swiped to delete, dragged from the album art to reorder,
 * and the menu can clear the queue or add it to a playlist. The adapter's list comes from
 * PlayerController.getPlayList(false). Each drag step swaps the adapter list and the player queue
 * with the same pair and sets queueChanged. When the drag ends, onItemClear saves the queue,
 * refreshes the list and posts a QueueChangedEvent. The player callbacks re-read the play position
 * and list, and they use fields that initView assigns.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import player.DurationFormatter;
import player.PlayerController;

import adapter.BaseRecyclerAdapter;
import drag.ItemTouchCallback;
import drag.OnItemMoveListener;
import drag.OnItemSelectedListener;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.view.swipemenulib.SwipeMenuLayout;

import free.download.mp3.audio.music.R;

import event.QueueChangedEvent;

import java.util.Collections;
import java.util.List;

import util.ColorUtils;
import common.StatusBarUtils;
import util.ToastUtils;

import theme.Theme;
import theme.ThemeManager;

import app.dialog.CommonDialog;
import app.dialog.MusicOperationDialog;

import operation.DeleteOperation;

import app.util.FavoriteAnimator;
import app.util.ToolbarColorHelper;

public class QueueListActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    private MusicRecyclerView recyclerView;
    private RecyclerLocationView locationView;
    private QueueAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Set by onItemMove and cleared when a drag starts and after onItemClear has saved. It lets a
     * drag that moved nothing skip the save and refresh.
     */
    private boolean queueChanged;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    /**
     * RecyclerView rejects adapter notifications while it is computing a layout, so this retries
     * every 100 ms until the layout has finished.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                // Removing any pending copy first keeps at most one retry queued for this
                // runnable.
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100);
            }
        }
    };

    /**
     * Puts the playing row at the top of the viewport with zero offset.
     */
    private void scrollToPlaying() {
        int position = PlayerController.getInstance().getPlayPosition();
        layoutManager.scrollToPositionWithOffset(position, 0);
        layoutManager.setStackFromEnd(false);
    }

    /**
     * Keeps the location view and the title in step with the player. For example, play position 4
     * in a 10-song queue gives "(5/10)". An empty queue gives "(0/0)", re-expands the app bar and
     * hides the location view.
     */
    private void updateTitle() {
        locationView.setPosition(PlayerController.getInstance().getPlayPosition());
        int size = adapter.getItemCount();
        if (size == 0) {
            appBarLayout.setExpanded(true, true);
            locationView.setVisibility(View.GONE);
        }
        // The title is 1-based, and size 0 forces 0 whatever the stored play position is.
        int position = size == 0 ? 0 : PlayerController.getInstance().getPlayPosition() + 1;
        toolbar.setTitle(getString(R.string.playing_queue) + "(" + position + "/" + size + ")");
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null song is ignored. Otherwise every row is rebound, so the highlight moves to the
        // new play position.
        if (music != null) {
            adapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    @Override
    public void onRefreshUi() {
        // Replaces the adapter's list reference and rebinds every row before the title is
        // recomputed from the new size.
        adapter.setSongs(PlayerController.getInstance().getPlayList(false));
        updateTitle();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the queue after any returning activity, such as the playlist picker, whatever
        // the request or result code.
        adapter.setSongs(PlayerController.getInstance().getPlayList(false));
    }

    @Override
    public void onReset() {
        // Only the title and position are refreshed here, not the list contents.
        updateTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_queue_list;
    }

    @Override
    protected void onDestroy() {
        if (locationView != null) {
            locationView.detachFrom(recyclerView);
        }
        super.onDestroy();
    }

    /**
     * On an empty queue both actions show a toast instead of opening the dialog or picker. The
     * click is always reported as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clear_playing_queue:
                // An empty queue gets a toast in place of the dialog, and the click still counts
                // as handled.
                if (adapter.getItemCount() == 0) {
                    ToastUtils.show(this, R.string.list_is_empty);
                    return true;
                }
                // Nothing is removed here; the clearing is handed to a CommonDialog that carries a
                // DeleteOperation.
                CommonDialog.newInstanceWithData(4, new DeleteOperation().setMusicSet(new MusicSet(-9))).show(getSupportFragmentManager(), null);
                break;
            case R.id.add_song_to:
                if (adapter.getItemCount() == 0) {
                    ToastUtils.show(this, R.string.list_is_empty);
                    return true;
                }
                // The whole current queue is handed to the playlist picker.
                ActivityPlaylistSelect.startWithMusics(this, PlayerController.getInstance().getPlayList(false));
                break;
        }
        return true;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.playing_queue);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.now_playing_menu);
        toolbar.setOnMenuItemClickListener(this);
        ToolbarColorHelper.apply(toolbar);
        appBarLayout = findViewById(R.id.appbar_layout);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(findViewById(R.id.layout_list_empty));
        layoutManager = new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Automatic measuring is turned off for this layout manager, and setHasFixedSize is set
        // just after.
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new QueueAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        locationView = findViewById(R.id.recyclerview_location);
        // The location view follows this RecyclerView until onDestroy detaches it.
        locationView.attachTo(recyclerView);
        locationView.setAllowShown(true);

        // Dragging is started manually from the album art, not by long press
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(null);
        itemTouchCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Runs after the adapter, toolbar and location view exist, because onRefreshUi goes on to
        // updateTitle. The scroll comes after the list is loaded so the play position has a row to
        // land on.
        onRefreshUi();
        scrollToPlaying();
    }

    /**
     * Binds the queue songs to swipeable rows. As an OnItemMoveListener it also applies each drag
     * step to both its own list and the player.
     */
    private class QueueAdapter extends BaseRecyclerAdapter implements OnItemMoveListener {

        private List<Music> songs;
        private LayoutInflater inflater;
        private int normalColor;
        private int playingColor;
        private int artistColor;

        /**
         * The three text colours are read from the theme once, when the adapter is built.
         */
        public QueueAdapter(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
            Theme theme = ThemeManager.getInstance().getTheme();
            playingColor = theme.getThemeColor();
            normalColor = theme.getTextColor();
            artistColor = theme.getSecondaryTextColor();
        }

        /**
         * Looks up a song's index in this adapter's list through DurationFormatter.indexOf.
         * onItemMove uses it to number the title by the current song's new place.
         */
        private int indexOfSong(Music music) {
            return DurationFormatter.indexOf(songs, music);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Ignores moves while no list is loaded or when either index is outside 0..count-1.
            if (songs != null && fromPosition > -1 && fromPosition < getItemCount()
                    && toPosition > -1 && toPosition < getItemCount()) {
                // Collections.swap exchanges just the two entries. The player's moveMusic gets the
                // same from/to pair so both orders are changed together.
                Collections.swap(songs, fromPosition, toPosition);
                PlayerController.getInstance().moveMusic(fromPosition, toPosition);
                // Counts by where the current song now sits, not by the stored play position. For
                // example, if the playing song at index 2 is dragged to 3, the title reads
                // "(4/n)".
                toolbar.setTitle(getString(R.string.playing_queue) + "(" + (indexOfSong(PlayerController.getInstance().getCurrentMusic()) + 1) + "/" + adapter.getItemCount() + ")");
                queueChanged = true;
            }
        }

        @Override
        public int getDataCount() {
            // With no list loaded, the adapter reports zero rows.
            return songs != null ? songs.size() : 0;
        }

        @Override
        public QueueItemHolder createItemHolder(ViewGroup parent, int viewType) {
            return new QueueItemHolder(inflater.inflate(R.layout.fragment_play_list_item, parent, false));
        }

        @Override
        public void bindItemHolder(ItemHolder holder, int position) {
            // The theme is applied on every bind because rows are recycled across positions.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            QueueItemHolder queueHolder = (QueueItemHolder) holder;
            Music music = this.songs.get(position);
            queueHolder.favouriteButton.setSelected(music.isFavorite());
            queueHolder.titleView.setText(music.getTitle());
            queueHolder.artistView.setText(music.getArtist());
            // Only the row at the play position shows the play state and the favourite button, and
            // it colours both texts with the theme colour. Other rows hide the favourite button
            // and use the normal and secondary text colours.
            if (position == PlayerController.getInstance().getPlayPosition()) {
                queueHolder.playStateView.setVisibility(true);
                queueHolder.favouriteButton.setVisibility(View.VISIBLE);
                queueHolder.titleView.setTextColor(playingColor);
                queueHolder.artistView.setTextColor(playingColor);
            } else {
                queueHolder.playStateView.setVisibility(false);
                queueHolder.favouriteButton.setVisibility(View.GONE);
                queueHolder.titleView.setTextColor(normalColor);
                queueHolder.artistView.setTextColor(artistColor);
            }
            // The song is stored for the holder's click, delete and favourite handlers.
            queueHolder.music = music;
        }

        public void setSongs(List<Music> songs) {
            this.songs = songs;
            notifyDataSetChanged();
        }
    }

    /**
     * One queue row. Clicks are routed by comparing the source view, a touch on the album art
     * starts a drag, and the drag start and end callbacks dim and restore the row.
     */
    public class QueueItemHolder extends BaseRecyclerAdapter.ItemHolder implements OnItemSelectedListener, View.OnClickListener, View.OnTouchListener {
        SwipeMenuLayout swipeLayout;
        View deleteButton;
        View contentView;
        ImageView albumImage;
        Music music;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        PlayStateView playStateView;
        ImageView favouriteButton;

        public QueueItemHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            this.contentView = itemView.findViewById(R.id.item_view);
            this.deleteButton = itemView.findViewById(R.id.btnDelete);
            this.albumImage = itemView.findViewById(R.id.musicplay_list_item_album);
            this.menuButton = itemView.findViewById(R.id.musicplay_list_item_menu);
            this.favouriteButton = itemView.findViewById(R.id.musicplay_list_item_favourite);
            this.titleView = itemView.findViewById(R.id.musicplay_list_item_title);
            this.artistView = itemView.findViewById(R.id.musicplay_list_item_artist);
            this.playStateView = itemView.findViewById(R.id.musicplay_list_item_state);
            contentView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            albumImage.setOnTouchListener(this);
            menuButton.setOnClickListener(this);
            favouriteButton.setOnClickListener(this);
            // Light themes use the black default favourite icon. Both variants pair a default
            // drawable with the selected drawable in one state drawable.
            if (ThemeManager.getInstance().getTheme().isLightTheme()) {
                favouriteButton.setImageDrawable(ColorUtils.createStateDrawable(QueueListActivity.this, new int[]{
                        R.drawable.vector_favourite_default_black, R.drawable.vector_favourite_select}));
            } else {
                favouriteButton.setImageDrawable(ColorUtils.createStateDrawable(QueueListActivity.this, new int[]{
                        R.drawable.vector_favourite_default, R.drawable.vector_favourite_select}));
            }
        }

        /**
         * Closes the swipe menu, then removes the song through the player. The adapter's list is
         * not edited here.
         */
        public void deleteItem() {
            swipeLayout.close();
            PlayerController.getInstance().removeFromQueue(music);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MusicOperationDialog.newInstance(music).show(QueueListActivity.this.getSupportFragmentManager(), null);
            } else if (favouriteButton == v) {
                // The favourite animation plays only when toggleFavorite returns true.
                if (PlayerController.getInstance().toggleFavorite(music)) FavoriteAnimator.getInstance().play(v);
            } else if (v == contentView) {
                // Plays by the row's current adapter position, which can differ from its bind-time
                // position after drags.
                PlayerController.getInstance().playMusic(null, getAdapterPosition());
            } else if (v == deleteButton) {
                deleteItem();
            }
        }

        // Called when a drag ends; persists the reordered queue
        @Override
        public void onItemClear() {
            // Work happens only if this drag actually moved the row.
            if (queueChanged) {
                // Restores the opacity that onItemSelected dropped to 0.8.
                itemView.setAlpha(1.0f);
                PlayerController.getInstance().saveQueue();
                updateTitle();
                // The list is reloaded from the player only when the queue is not empty.
                if (!PlayerController.getInstance().getPlayList(false).isEmpty()) QueueListActivity.this.onRefreshUi();
                PlayerController.getInstance().notifyQueueChanged();
                // Called directly; the runnable defers itself if the RecyclerView is still in
                // layout.
                refreshRunnable.run();
                // Reset before the event is posted, so the next drag starts clean.
                queueChanged = false;
                PlayerController.getInstance().postEvent(new QueueChangedEvent());
            }
        }

        @Override
        public void onItemSelected() {
            // Dims the dragged row and clears the flag, so only this drag's moves decide whether
            // onItemClear saves.
            itemView.setAlpha(0.8f);
            queueChanged = false;
        }

        // Touching the album art starts dragging the item
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on ACTION_DOWN with no layout pass or item animation running. The
            // down event is then consumed, and every other event returns false.
            if (!recyclerView.isComputingLayout() && !recyclerView.getItemAnimator().isRunning() && (event.getAction() == MotionEvent.ACTION_DOWN)) {
                if (!recyclerView.getItemAnimator().isRunning()) {
                    itemTouchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }
}
