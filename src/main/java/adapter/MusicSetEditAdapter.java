/*
 * Base adapter for choosing music sets in ActivityMusicSetEdit, shown either as list rows (type 1)
 * or as grid cells (type 2) depending on gridMode. Subclasses supply the holder through
 * createHolder and the cover through bindCover or an overridden bindImage. Each bind first applies
 * the theme with this adapter as tag handler, then fills the holder from musicSets. Clicking a row
 * flips its checkbox and adds or removes the set in the shared selectedSets collection. The
 * activity's updateTitle is then called so it can reflect the change.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.Collection;
import java.util.List;

import common.ListUtils;
import util.ViewUtils;

import app.util.TextViewUtils;
import app.util.MusicSetUtil;

import theme.ThemeTagHandler;
import theme.ThemeManager;

public abstract class MusicSetEditAdapter extends ItemSizeAdapter<MusicSetEditAdapter.MusicSetHolder> implements ThemeTagHandler {
    protected final LayoutInflater inflater;
    protected final ActivityMusicSetEdit activity;
    protected final RecyclerView recyclerView;
    protected final List<MusicSet> musicSets;
    /**
     * Collection owned by the caller and changed in place by holder clicks, so the activity sees
     * selections without a callback.
     */
    protected final Collection<MusicSet> selectedSets;
    protected boolean selectable;
    public boolean gridMode;

    public MusicSetEditAdapter(ActivityMusicSetEdit activity, RecyclerView recyclerView, List<MusicSet> musicSets, Collection<MusicSet> selectedSets) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.musicSets = musicSets;
        this.selectedSets = selectedSets;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(musicSets);
    }


    /**
     * Does nothing by default, so subclasses that do not override it or bindImage leave the cover
     * unset.
     */
    protected void bindCover(ImageView imageView, MusicSet item, int position) {
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they do not stay with a set if the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // setGridMode does not notify, so the caller must refresh the list for a new view type to
        // take effect.
        return gridMode ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(MusicSetHolder holder, int position) {
        // Theme is applied on every bind, letting applyThemeAttribute in subclasses handle custom
        // tags per row.
        ThemeManager.getInstance().applyTheme(holder.itemView, this);
        holder.bind(musicSets.get(position), position);
    }

    protected abstract MusicSetEditAdapter.MusicSetHolder createHolder(View view);

    @Override
    public MusicSetEditAdapter.MusicSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 uses the list layout; any other type uses the grid layout.
        return createHolder(inflater.inflate(viewType == 1 ? R.layout.activity_music_set_edit_item : R.layout.activity_music_set_edit_grid, parent, false));
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public class MusicSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MusicSet musicSet;
        public ImageView imageView;
        public TextView titleView;
        public TextView artistView;
        public TextView countView;
        public ImageView checkBox;

        public MusicSetHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            checkBox.setClickable(false);
            imageView = itemView.findViewById(R.id.music_item_image);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            TextViewUtils.enableMarquee(titleView, artistView);
            countView = itemView.findViewById(R.id.music_item_count);
            itemView.setOnClickListener(this);
        }

        public void bind(MusicSet item, int position) {
            musicSet = item;
            bindImage(item, position);
            // Some layouts have no count view, hence the null checks; the count is hidden unless
            // the id -6 branch shows it.
            if (countView != null) {
                ViewUtils.setVisible(countView, false);
            }
            // Sets with id -6 show the last path segment as title and the full path below, e.g.
            // "/sdcard/Music/Rock" gives "Rock". Other sets show the path as title and a generated
            // subtitle.
            if (musicSet.getId() == -6) {
                titleView.setText(new File(musicSet.getPath()).getName());
                artistView.setText(musicSet.getPath());
                if (countView != null) {
                    countView.setText(MusicSetUtil.formatSongCount(musicSet.getMusicCount()));
                    countView.setVisibility(View.VISIBLE);
                }
            } else {
                titleView.setText(musicSet.getPath());
                artistView.setText(MusicSetUtil.getMusicSetSubtitle(musicSet));
            }
            checkBox.setSelected(selectedSets.contains(musicSet));
        }

        public void bindImage(MusicSet item, int position) {
            // Forwards to the adapter's bindCover; subclasses can override either this method or
            // bindCover.
            MusicSetEditAdapter.this.bindCover(imageView, item, position);
        }

        @Override
        public void onClick(View v) {
            // Toggles the checkbox, mirrors it into selectedSets, then has the activity update its
            // title.
            checkBox.setSelected(!checkBox.isSelected());
            if (checkBox.isSelected()) {
                selectedSets.add(musicSet);
            } else {
                selectedSets.remove(musicSet);
            }
            activity.updateTitle();
        }
    }
}
