/*
 * Shows one music set's tracks for selection and, when the adapter is editable, for drag
 * reordering. The tracks displayed are filteredList, rebuilt by applyFilter from sourceList and
 * the current filter text, while selectedSet holds the chosen Music objects across filter changes.
 * Selection changes report the new count to the SelectionCountListener. Drags swap both lists in
 * place, and after a 1500 ms delay a snapshot of the order is saved on a background executor.
 * MusicSetFragment listeners are then refreshed on the main thread. setSourceList must be called
 * before rows can appear, since a null source leaves the filtered list empty.
 */
package adapter;

import android.text.TextUtils;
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

import drag.ItemTouchCallback;
import drag.OnItemMoveListener;
import drag.OnItemSelectedListener;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.fragment.MusicSetFragment;
import app.theme.dialog.MusicThemeListener;
import app.util.TextViewUtils;
import app.util.MusicShareUtils;

import util.MainThreadExecutor;
import common.ListUtils;

import task.DelayedTaskScheduler;

import theme.ThemeManager;

import config.ItemSizes;

import data.BackgroundExecutor;
import data.PlayerManager;

public class MusicEditAdapter extends ItemSizeAdapter<RecyclerView.ViewHolder> implements OnItemMoveListener {
    private final int textColor;
    private final boolean editable;
    private final RecyclerView recyclerView;
    /**
     * A LinkedHashSet, so selected tracks keep the order in which they were picked and a duplicate
     * add changes nothing.
     */
    private final Set<Music> selectedSet;
    private final List<Music> filteredList;
    private LayoutInflater inflater;
    private MusicSet musicSet;
    /**
     * The caller's list itself, not a copy; drags reorder it directly.
     */
    private List<Music> sourceList;
    private SelectionCountListener selectionListener;
    private String filterText;
    /**
     * Created only when editable is true; drag handles are shown and wired only in that case too,
     * so startDrag is never reached with a null helper.
     */
    private ItemTouchHelper touchHelper;

    public MusicEditAdapter(RecyclerView recyclerView, LayoutInflater inflater, MusicSet musicSet, boolean editable) {
        this.recyclerView = recyclerView;
        this.inflater = inflater;
        this.musicSet = musicSet;
        this.editable = editable;
        selectedSet = new LinkedHashSet<>();
        filteredList = new ArrayList<>();
        textColor = ThemeManager.getInstance().getTheme().getThemeColor();
        if (editable) {
            ItemTouchCallback callback = new ItemTouchCallback(null);
            // Long-press drag is off, so a drag starts only from the handle's touch listener in
            // the holder.
            callback.setLongPressDragEnabled(false);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * Used by setSourceList to drop selections that are no longer in the new source list.
     */
    private boolean isAbsent(Music music) {
        return !sourceList.contains(music);
    }

    /**
     * Checks only the rows the filter leaves visible, so selections hidden by the filter do not
     * count; with no visible rows the answer is false.
     */
    public boolean isAllSelected() {
        if (filteredList.isEmpty()) {
            return false;
        }
        for (Music music : filteredList) {
            if (!selectedSet.contains(music)) {
                return false;
            }
        }
        return true;
    }

    public void setFilter(String text) {
        filterText = text;
        applyFilter(text);
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionCountListener listener) {
        selectionListener = listener;
    }

    /**
     * Selecting adds only the visible rows, but deselecting clears the whole set, including tracks
     * hidden by the filter. With no visible rows nothing changes and the listener is not called.
     */
    public void selectAll(boolean select) {
        if (filteredList.isEmpty()) {
            return;
        }
        if (select) {
            selectedSet.addAll(filteredList);
        } else {
            selectedSet.clear();
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onCountChanged(selectedSet.size());
        }
    }

    public void setSourceList(List<Music> list) {
        sourceList = list;
        // Pruning runs before the filter is reapplied, so the count reported below matches what
        // can still be shown. The listener is told only when at least one selection was dropped.
        int removed = ListUtils.removeMatching(selectedSet, music -> isAbsent(music));
        applyFilter(filterText);
        notifyDataSetChanged();
        if (removed > 0 && selectionListener != null) {
            selectionListener.onCountChanged(selectedSet.size());
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps in sourceList itself and in the shown filteredList (drags run only unfiltered, so
        // both have the same order); a move with either index out of range is ignored.
        if (!ListUtils.isOutOfRange(sourceList, fromPosition) && !ListUtils.isOutOfRange(sourceList, toPosition)) {
            Collections.swap(sourceList, fromPosition, toPosition);
            Collections.swap(filteredList, fromPosition, toPosition);
            // Runs 1500 ms later under a key built from this adapter's hashCode, so the save
            // follows the drag rather than every single swap.
            DelayedTaskScheduler.schedule("updateMusicSort" + hashCode(), new Runnable() {
                @Override
                public void run() {
                    // Snapshot taken on the scheduled run, so the background save works on a fixed
                    // order even if later drags keep swapping sourceList.
                    final List<Music> copy = new ArrayList<Music>(sourceList);
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Saves under this set's id, then returns to the main thread, where
                            // only listeners that are MusicSetFragment instances get onRefreshUi.
                            PlayerManager.getInstance().saveOrder(copy, musicSet.getId());
                            MainThreadExecutor.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    for (MusicThemeListener listener : PlayerController.getInstance().getListeners()) {
                                        if (listener instanceof MusicSetFragment) {
                                            listener.onRefreshUi();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }, 1500L);
        }
    }

    @Override
    protected int getItemSize(int viewType) {
        // All view types get the same size from ItemSizes.
        return ItemSizes.getItemSize(recyclerView.getContext());
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The checked state comes from selectedSet at bind time, so selections survive filtering
        // and recycling.
        Music music = filteredList.get(position);
        ((MusicEditHolder) holder).bindMusic(music, selectedSet.contains(music));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicEditHolder(inflater.inflate(R.layout.activity_music_edit_list_item, parent, false));
    }

    /**
     * Adding a track that is already selected leaves the count unchanged but still rebinds and
     * reports.
     */
    public void selectMusic(Music music) {
        selectedSet.add(music);
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onCountChanged(selectedSet.size());
        }
    }

    /**
     * Public but does not notify; setFilter and setSourceList call notifyDataSetChanged themselves
     * after it. Example: with text "sky", a title of "Blue Sky" is kept because the lowercased
     * title "blue sky" contains it.
     */
    public void applyFilter(String text) {
        filteredList.clear();
        if (sourceList == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            filteredList.addAll(sourceList);
        } else {
            for (Music music : sourceList) {
                // Only the title is lowercased, and the filter text is matched exactly as passed;
                // tracks with a null title are never kept while a filter is set.
                if (music.getTitle() != null && music.getTitle().toLowerCase().contains(text)) {
                    filteredList.add(music);
                }
            }
        }
    }

    public void clearSelection() {
        selectedSet.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onCountChanged(selectedSet.size());
        }
    }

    /**
     * Returns the live list, so callers see later filter changes and must not assume a snapshot.
     */
    public List<Music> getFilteredList() {
        return filteredList;
    }

    /**
     * Returns the live selection set that the holders and selectAll mutate.
     */
    public Set<Music> getSelectedSet() {
        return selectedSet;
    }

    private class MusicEditHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnItemSelectedListener, View.OnTouchListener {
        ImageView dragView;
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView durationView;
        TextView artistView;
        Music music;

        MusicEditHolder(View view) {
            super(view);
            dragView = view.findViewById(R.id.music_item_drag);
            albumView = view.findViewById(R.id.music_item_album);
            menuView = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            durationView = view.findViewById(R.id.music_item_duration);
            artistView = view.findViewById(R.id.music_item_artist);
            TextViewUtils.enableMarquee(titleView, artistView);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(view);
            // The drag handle is shown and given this touch listener only in editable mode;
            // otherwise it takes no space.
            if (editable) {
                dragView.setVisibility(View.VISIBLE);
                dragView.setOnTouchListener(this);
            } else {
                dragView.setVisibility(View.GONE);
            }
        }

        /**
         * Called when a drag ends, restoring full opacity after onItemSelected dimmed the row.
         */
        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0F);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8F);
        }

        public void bindMusic(Music item, boolean checked) {
            music = item;
            ImageLoader.displayTrackThumbnail(albumView, item, 2);
            // The current filter text is highlighted in the theme color in both title and artist.
            titleView.setText(MusicShareUtils.highlight(item.getTitle(), filterText, textColor));
            artistView.setText(MusicShareUtils.highlight(item.getArtist(), filterText, textColor));
            durationView.setText(DurationFormatter.format(item.getDuration()));
            menuView.setSelected(checked);
            // Resets opacity in case this recycled holder was last used for a dimmed, dragged row.
            itemView.setAlpha(1.0F);
        }

        @Override
        public void onClick(View v) {
            // The menu view's selected state is the checkbox; the view is updated here directly,
            // so there is no adapter notify.
            menuView.setSelected(!menuView.isSelected());
            if (menuView.isSelected()) {
                selectedSet.add(music);
            } else {
                selectedSet.remove(music);
            }
            if (selectionListener != null) {
                selectionListener.onCountChanged(selectedSet.size());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dragging is only allowed while no filter is applied
            if (event.getAction() == MotionEvent.ACTION_DOWN && TextUtils.isEmpty(filterText)) {
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                // While the item animator is running, the touch is consumed but no drag starts.
                if (animator != null && animator.isRunning()) {
                    return true;
                }
                touchHelper.startDrag(this);
                return true;
            }
            // Other touch actions, or any touch while a filter is set, are left to the view.
            return false;
        }
    }
}
