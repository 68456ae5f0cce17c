/*
 * Shows the current play queue in a themed dialog. Rows can be dragged by their handle to reorder
 * the queue, and each row can remove, favorite or play its track, while header buttons add the
 * queue to a playlist or delete it. createContentView builds the list, attaches an ItemTouchHelper
 * with long-press drag turned off, registers with PlayerController (unregistered in onDestroyView)
 * and fills the list through onRefreshUi. During a drag, CurrentListAdapter.onItemMove swaps rows
 * in its list and in the controller and sets orderChanged. CurrentItemHolder.onItemClear then
 * rebinds the list and posts one QueueChangedEvent. Row highlighting follows the controller's play
 * position at bind time, and selectedPosition only decides which rows to rebind.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import player.DurationFormatter;
import player.PlayerController;

import adapter.BaseRecyclerAdapter;
import drag.ItemTouchCallback;
import drag.OnItemMoveListener;
import drag.OnItemSelectedListener;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import free.download.mp3.audio.music.R;

import event.QueueChangedEvent;

import java.util.Collections;
import java.util.List;

import util.ColorUtils;
import common.ScreenUtils;
import util.ToastUtils;

import app.theme.dialog.DialogThemeFragment;

import theme.ThemeManager;
import theme.Theme;

import operation.DeleteOperation;

import app.util.FavoriteAnimator;

public class PlayQueueDialog extends DialogThemeFragment implements View.OnClickListener {

    /**
     * Assigned in createContentView; the holders and refreshTask depend on these being set.
     */
    private CurrentListAdapter adapter;
    private WrapContentLinearLayoutManager layoutManager;
    private MusicRecyclerView list;
    private TextView countText;
    /**
     * Shared with every CurrentItemHolder, whose onTouch starts drags through it.
     */
    private ItemTouchHelper touchHelper;

    /**
     * Set by onItemMove and cleared at drag start and end. It tells onItemClear whether to post
     * a queue event.
     */
    private boolean orderChanged;
    // Refreshes the list, retrying while the RecyclerView is still computing its layout.
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // RecyclerView rejects notifyDataSetChanged while it is computing a layout, so the
            // call is deferred in that case.
            if (!list.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                // Removing any pending copy first keeps at most one retry queued; each retry comes
                // 100 ms later.
                list.removeCallbacks(this);
                list.postDelayed(this, 100L);
            }
        }
    };

    public static PlayQueueDialog newInstance() {
        return new PlayQueueDialog();
    }

    @Override
    public void onMusicChanged(Music music) {
        // For a null music only the selection is updated; the rebind and count text are skipped.
        adapter.setCurrentMusic(music);
        if (music != null) {
            adapter.notifyDataSetChanged();
            int count = adapter.getItemCount();
            // Shows a one-based index, e.g. play position 4 in a queue of 10 gives "(5/10)"; an
            // empty queue shows "(0/0)".
            int index = count == 0 ? 0 : PlayerController.getInstance().getPlayPosition() + 1;
            countText.setText("(" + index + "/" + count + ")");
        }
    }

    @Override
    public void onRefreshUi() {
        // setMusics already notifies the adapter; the count text and selection are updated after
        // it.
        adapter.setMusics(PlayerController.getInstance().getPlayList(false));
        int count = adapter.getItemCount();
        int index = count == 0 ? 0 : PlayerController.getInstance().getPlayPosition() + 1;
        countText.setText("(" + index + "/" + count + ")");
        adapter.setCurrentMusic(PlayerController.getInstance().getCurrentMusic());
        onReset();
    }

    @Override
    protected int computeHeight(Configuration newConfig) {
        // Height is 60% of the screen width in landscape and 60% of the screen height otherwise; a
        // 2340px landscape width gives 1404px.
        return (int) (0.6f * (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenUtils
                .getScreenWidth(activity) : ScreenUtils.getScreenHeight(activity)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_list_close:
                dismiss();
                break;
            case R.id.current_list_add:
                // Add and delete need a non-empty queue, otherwise a toast is shown.
                if (adapter.getItemCount() > 0) {
                    // Hands over the adapter's own list of tracks.
                    ActivityPlaylistSelect.startWithMusics(activity, adapter.musics);
                } else {
                    ToastUtils.show(activity, R.string.list_is_empty);
                }
                break;
            case R.id.current_list_delete:
                if (adapter.getItemCount() > 0) {
                    // Shown on the child fragment manager, so the delete dialog belongs to this
                    // dialog; it carries type 4 and a DeleteOperation for a MusicSet of type -9.
                    CommonDialog.newInstanceWithData(4, new DeleteOperation().setMusicSet(new
                            MusicSet(-9))).show(getChildFragmentManager(), null);
                } else {
                    ToastUtils.show(activity, R.string.list_is_empty);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registerListener call in createContentView.
        PlayerController.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // On each resume the playing row is scrolled to the top of the list with no offset.
        layoutManager.scrollToPositionWithOffset(PlayerController.getInstance().getPlayPosition(), 0);
        super.onResume();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_queue_list, null);
        countText = view.findViewById(com.google.android.material.R.id.position);
        list = view.findViewById(R.id.recyclerview);
        // The empty layout is shown in place of the list when the queue has no tracks.
        list.setEmptyView(view.findViewById(R.id.layout_list_empty));
        adapter = new CurrentListAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        // Auto-measure is turned off and the size is fixed, so changes to the adapter do not
        // resize the list.
        layoutManager.setAutoMeasureEnabled(false);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        list.setAdapter(adapter);
        ItemTouchCallback touchCallback = new ItemTouchCallback(null);
        // Long-press drag is turned off; drags start only from the handle's touch listener in
        // CurrentItemHolder.onTouch.
        touchCallback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(list);
        view.findViewById(R.id.current_list_close).setOnClickListener(this);
        view.findViewById(R.id.current_list_add).setOnClickListener(this);
        view.findViewById(R.id.current_list_delete).setOnClickListener(this);
        // Registers before the first refresh so later changes reach this dialog.
        PlayerController.getInstance().registerListener(this);
        onRefreshUi();
        onReset();
        return view;
    }

    @Override
    public void onReset() {
        // Same one-based count text as in onMusicChanged and onRefreshUi.
        int count = adapter.getItemCount();
        int index = count == 0 ? 0 : PlayerController.getInstance().getPlayPosition() + 1;
        countText.setText("(" + index + "/" + count + ")");
    }

    /**
     * Required by the listener interface; position ticks and play toggles change nothing here.
     */
    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onToggle(boolean isPlaying) {

    }

    private class CurrentItemHolder extends BaseRecyclerAdapter.ItemHolder
            implements OnItemSelectedListener, View.OnClickListener, View.OnTouchListener {
        TextView titleText;
        TextView artistText;
        ImageView menuButton;
        PlayStateView playState;
        ImageView favoriteButton;
        ImageView removeButton;
        /**
         * Set in bindItemHolder; remove and favorite act on this track.
         */
        Music music;

        public CurrentItemHolder(View itemView) {
            super(itemView);
            menuButton = itemView.findViewById(R.id.musicplay_list_item_menu);
            favoriteButton = itemView.findViewById(R.id.current_list_favorite);
            removeButton = itemView.findViewById(R.id.remove);
            titleText = itemView.findViewById(R.id.musicplay_list_item_title);
            artistText = itemView.findViewById(R.id.musicplay_list_item_artist);
            playState = itemView.findViewById(R.id.musicplay_list_item_state);
            favoriteButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // The menu button acts as the drag handle through its touch listener, not as a click
            // target.
            menuButton.setOnTouchListener(this);
            Drawable drawable;
            // Only the first drawable differs between light and dark themes; the second is shared
            // by both.
            if (ThemeManager.getInstance().getTheme().isLightTheme()) {
                drawable = ColorUtils.createStateDrawable(activity, new
                        int[]{R.drawable.vector_favourite_default_queue_b, R.drawable
                        .vector_favourite_select_queue});
            } else {
                drawable = ColorUtils.createStateDrawable(activity, new
                        int[]{R.drawable.vector_favourite_default_queue_w, R.drawable
                        .vector_favourite_select_queue});
            }
            favoriteButton.setImageDrawable(drawable);
        }

        @Override
        public void onItemClear() {
            // Restores the alpha lowered in onItemSelected and rebinds every row. Highlighting
            // follows the controller's play position, which the moves may have shifted.
            itemView.setAlpha(1f);
            // Runs directly, so if a layout is being computed the rebind is posted for later.
            refreshTask.run();
            // Notify listeners only when the drag actually reordered the queue.
            if (orderChanged) {
                orderChanged = false;
                PlayerController.getInstance().postEvent(new QueueChangedEvent());
            }
        }

        @Override
        public void onItemSelected() {
            // A new drag starts with no reorder recorded.
            orderChanged = false;
            // The dragged row is dimmed until onItemClear restores it.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View v) {
            if (v == removeButton) {
                // Removes by the bound Music object, not by position.
                PlayerController.getInstance().removeFromQueue(music);
            } else if (favoriteButton == v) {
                if (PlayerController.getInstance().toggleFavorite(music)) {
                    FavoriteAnimator.getInstance().play(v);
                }
            } else {
                // Plays whatever the row's adapter position is now, which includes any moves from
                // earlier drags.
                PlayerController.getInstance().playMusic(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // No drag starts during layout or item animations; returning false lets the touch pass
            // on.
            if (list.isComputingLayout() || list.getItemAnimator().isRunning()) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A drag starts on the first touch down and the event is consumed.
                touchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }

    private class CurrentListAdapter extends BaseRecyclerAdapter
            implements OnItemMoveListener {
        private LayoutInflater inflater;
        private List<Music> musics;
        /**
         * -1 means no row is selected.
         */
        private int selectedPosition = -1;
        /**
         * The colors are read once from the theme when the adapter is built.
         */
        private int highlightColor;
        private int normalColor;
        private int artistColor;

        public CurrentListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;

            Theme theme = ThemeManager.getInstance().getTheme();
            highlightColor = theme.getThemeColor();
            normalColor = theme.getTextColor();
            artistColor = theme.getSecondaryTextColor();
        }

        private int indexOf(Music music) {
            return DurationFormatter.indexOf(musics, music);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Ignores moves when there is no list or when either position lies outside 0 to
            // size-1.
            if (musics == null || fromPosition >= getDataCount() || toPosition >= getDataCount() ||
                    fromPosition <= -1 || toPosition <= -1) {
                return;
            }
            // The selection follows the row: with 3 selected, a move 3→4 selects 4, and a move 2→3
            // selects 2.
            if (selectedPosition == fromPosition) {
                selectedPosition = toPosition;
            } else if (selectedPosition == toPosition) {
                selectedPosition = fromPosition;
            }
            // The local list and the controller's queue are swapped in the same call so their
            // positions stay matched.
            Collections.swap(musics, fromPosition, toPosition);
            PlayerController.getInstance().moveMusic(fromPosition, toPosition);
            // The count is based on where the current track now sits in the local list: index 2 in
            // 10 rows gives "(3/10)", and an index of -1 gives "(0/10)".
            int currentIndex = indexOf(PlayerController.getInstance().getCurrentMusic());
            int count = adapter.getItemCount();
            countText.setText("(" + (1 + currentIndex) + "/" + count + ")");
            // Tells onItemClear that this drag changed the order.
            orderChanged = true;
        }

        @Override
        public int getDataCount() {
            return musics != null ? musics.size() : 0;
        }

        @Override
        public void bindItemHolder(BaseRecyclerAdapter.ItemHolder viewHolder, int position) {
            // The theme is applied to each row on every bind.
            ThemeManager.getInstance().applyTheme(viewHolder.itemView, PlayQueueDialog.this);
            CurrentItemHolder holder = (CurrentItemHolder) viewHolder;
            Music music = musics.get(position);
            holder.favoriteButton.setSelected(music.isFavorite());
            holder.titleText.setText(music.getTitle());
            holder.artistText.setText(music.getArtist());
            // Highlighting uses the controller's play position, not selectedPosition; the favorite
            // button is shown only on the playing row.
            if (position == PlayerController.getInstance().getPlayPosition()) {
                holder.playState.setVisibility(true);
                holder.favoriteButton.setVisibility(View.VISIBLE);
                holder.titleText.setTextColor(highlightColor);
                holder.artistText.setTextColor(highlightColor);
            } else {
                holder.playState.setVisibility(false);
                holder.favoriteButton.setVisibility(View.GONE);
                holder.titleText.setTextColor(normalColor);
                holder.artistText.setTextColor(artistColor);
            }
            // The holder keeps the bound track so its click handlers act on the right one.
            holder.music = music;
        }

        @Override
        public CurrentItemHolder createItemHolder(ViewGroup parent, int viewType) {
            return new CurrentItemHolder(inflater.inflate(R.layout.dialog_queue_list_current_item, parent, false));
        }

        /**
         * Keeps the list reference it is given, and onItemMove swaps entries in that same list.
         */
        public void setMusics(List<Music> musics) {
            this.musics = musics;
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int position) {
            int oldPosition = this.selectedPosition;
            // A repeat of the same position does nothing; otherwise only the old and new rows are
            // rebound, each only if it is in range.
            if (oldPosition == position) {
                return;
            }
            this.selectedPosition = position;
            if (oldPosition >= 0 && oldPosition < getItemCount()) {
                notifyItemChanged(oldPosition);
            }
            if (position >= 0 && position < getItemCount()) {
                notifyItemChanged(position);
            }
        }

        public void setCurrentMusic(Music music) {
            // With no list the selection becomes -1; otherwise it is the track's index from
            // List.indexOf.
            setSelectedPosition(musics == null ? -1 : musics.indexOf(music));
        }
    }
}
