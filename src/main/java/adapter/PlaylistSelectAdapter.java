/*
 * Position 0 is the new-playlist row, and position n shows sets.get(n - 1). Changing the data,
 * adding a set or replacing the choice redraws every row and then calls notifySelection. A tap on
 * a playlist toggles it in selectedSets, redraws only that row's box and calls notifySelection, so
 * the listener hears VISIBLE while anything is chosen and GONE otherwise. A tap on the first row
 * opens the playlist edit dialog in the inflater's activity.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.dialog.PlaylistEditDialog;
import app.util.MusicSetUtil;
import free.download.mp3.audio.music.R;
import image.FolderIcons;
import image.ImageLoader;
import theme.ThemeManager;

/**
 * The playlists to add songs to, after a first row that creates a new one. A tap toggles a
 * playlist, except one tagged "disabled" (it holds the songs already), which is dimmed. The
 * listener hears whether anything is chosen: VISIBLE or GONE for the confirm button.
 */
public class PlaylistSelectAdapter extends RecyclerView.Adapter<PlaylistSelectAdapter.SetHolder> {

    public interface OnConfirmVisibilityListener {
        void onConfirmVisibilityChanged(int visibility);
    }

    private final LayoutInflater inflater;
    /**
     * The adapter's own copy. setData clears it and copies the new entries in, and a null list
     * throws NullPointerException in addAll.
     */
    private final List<MusicSet> sets = new ArrayList<>();
    /**
     * A LinkedHashSet keeps the choice order and holds each set once.
     */
    private Set<MusicSet> selectedSets = new LinkedHashSet<>();
    private OnConfirmVisibilityListener listener;

    public PlaylistSelectAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setListener(OnConfirmVisibilityListener listener) {
        this.listener = listener;
    }

    public void setData(List<MusicSet> data) {
        sets.clear();
        sets.addAll(data);
        notifyDataSetChanged();
        // The choice is not trimmed to the new rows, so a chosen set that is no longer listed
        // still counts as chosen.
        notifySelection();
    }

    /**
     * Adds a new playlist to the list, if it is not there, and chooses it.
     */
    public void addSet(MusicSet set) {
        // Compared with MusicSet.equals, so a set already listed is not added a second time but is
        // still chosen.
        if (!sets.contains(set)) {
            sets.add(set);
        }
        selectedSets.add(set);
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * The chosen playlists, in the order they were chosen; the live set.
     */
    public Set<MusicSet> getSelectedSets() {
        // Changes the caller makes through this set show after a redraw, but the listener is not
        // told about them.
        return selectedSets;
    }

    public void setSelectedSets(Set<MusicSet> selectedSets) {
        // The caller's set is used as is, so the choice keeps whatever order that set's own type
        // gives.
        this.selectedSets = selectedSets;
        notifyDataSetChanged();
        notifySelection();
    }

    private void notifySelection() {
        if (listener != null) {
            listener.onConfirmVisibilityChanged(selectedSets.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // One row more than there are playlists: 3 playlists give 4 rows, and position 2 shows
        // sets.get(1).
        return sets.size() + 1;
    }

    @Override
    public SetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SetHolder(inflater.inflate(R.layout.activity_music_set_edit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SetHolder holder, int position) {
        holder.bind(position == 0 ? null : sets.get(position - 1));
    }

    class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final ImageView checkBox;
        private final TextView titleView;
        private final TextView countView;
        private MusicSet set;

        SetHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.music_item_image);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            titleView = itemView.findViewById(R.id.music_item_title);
            countView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        /**
         * A null set binds the new-playlist row.
         */
        void bind(MusicSet set) {
            this.set = set;
            if (set == null) {
                ImageLoader.setImageResource(imageView, FolderIcons.typeIcon(2));
                titleView.setText(R.string.new_list);
                countView.setText(null);
                checkBox.setVisibility(View.GONE);
                // Resets the alpha, because a recycled holder may have been dimmed by a disabled
                // playlist.
                itemView.setAlpha(1f);
                return;
            }
            ImageLoader.displayRoundedSet(imageView, set, FolderIcons.typeIcon(set.getId()));
            titleView.setText(set.getName());
            countView.setText(MusicSetUtil.getMusicSetSubtitle(set));
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setSelected(selectedSets.contains(set));
            // A disabled playlist is only dimmed: its box stays visible and shows checked if the
            // set is in selectedSets.
            itemView.setAlpha("disabled".equals(set.getTag()) ? 0.5f : 1f);
        }

        @Override
        public void onClick(View v) {
            if (set == null) {
                // Throws ClassCastException if the inflater's context is not a FragmentActivity.
                PlaylistEditDialog.newTargetInstance(0)
                        .show(((FragmentActivity) inflater.getContext()).getSupportFragmentManager(), null);
            } else if (!"disabled".equals(set.getTag())) {
                // remove returns false when the set was not chosen, so the set is added in that
                // case. One tap therefore toggles it either way.
                if (!selectedSets.remove(set)) {
                    selectedSets.add(set);
                }
                // Only this row's box is redrawn, and no notify call is made.
                checkBox.setSelected(selectedSets.contains(set));
                notifySelection();
            }
        }
    }
}
