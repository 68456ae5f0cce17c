/*
 * Shows the play queue as numbered rows, each with favorite and remove buttons, and marks the row
 * of the track currently playing. The marker comes from comparing each row's Music with
 * currentMusic, which is seeded from PlayerController and replaced through updateCurrentMusic.
 * That method rebinds every row with an "updateState" payload, so only the selected and favorite
 * states are refreshed. Row, favorite and remove clicks all reach the one ItemClickListener, with
 * the clicked view and the adapter position.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import utils.IntParser;
import player.PlayerController;

import com.prisario.music.entity.Music;

import free.download.mp3.audio.music.R;

import java.util.List;

import common.AppSettings;
import util.ColorUtils;
import util.DimenUtils;
import common.ListUtils;
import common.ScreenUtils;

import listener.ItemClickListener;

import theme.ThemeManager;

public class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private List<Music> musicList;
    private ItemClickListener<Music> itemListener;
    private Music currentMusic;

    public QueueAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        currentMusic = PlayerController.getInstance().getCurrentMusic();
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(musicList);
    }

    public void updateCurrentMusic(Music current) {
        currentMusic = current;
        // Every row gets the payload, so the old and new current track both change without a full
        // rebind.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setMusicList(List<Music> list) {
        musicList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<Music> listener) {
        itemListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Music music = musicList.get(position);
        ((QueueViewHolder) holder).bindMusic(music);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // There is only one view type, so any row receiving the payload can be refreshed without a
        // type check.
        if (payloads.contains("updateState")) {
            ((QueueViewHolder) holder).updateSelectionState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueViewHolder(inflater.inflate(R.layout.dialog_lock_screen_queue_item, parent, false));
    }

    private class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView favoriteView;
        private ImageView removeView;
        private TextView titleView;
        private TextView artistView;
        private Music music;

        public QueueViewHolder(View itemView) {
            super(itemView);
            favoriteView = itemView.findViewById(R.id.music_item_favorite);
            removeView = itemView.findViewById(R.id.music_item_remove);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            removeView.setOnClickListener(this);
            favoriteView.setOnClickListener(this);
            // Example: a 1080 px wide screen at density 3 gives (1080 - 384) * 0.66 = 459.36, so
            // the title is capped at 459 px.
            int maxWidth = (int) ((ScreenUtils.getScreenWidth(itemView.getContext()) - DimenUtils.dpToPx(itemView.getContext(), 128.0F)) * 0.66F);
            titleView.setMaxWidth(maxWidth);
            int accent = ThemeManager.getInstance().getTheme().getThemeColor();
            // The state lists switch title and artist to the accent color when the views are
            // selected; the artist is otherwise a translucent white.
            titleView.setTextColor(ColorUtils.createColorStateList(0xffffffff, accent));
            artistView.setTextColor(ColorUtils.createColorStateList(0xb3ffffff, accent));
        }

        @SuppressLint("SetTextI18n")
        void bindMusic(Music music) {
            this.music = music;
            // In right-to-left layouts the position number follows the title and the dash follows
            // the artist; the number is the adapter position plus one.
            if (AppSettings.isRtl(context)) {
                titleView.setText(music.getTitle() + ". " + (getAdapterPosition() + 1));
                artistView.setText(music.getArtist() + " - ");
            } else {
                titleView.setText((getAdapterPosition() + 1) + ". " + music.getTitle());
                artistView.setText(" - " + music.getArtist());
            }
            updateSelectionState();
        }

        void updateSelectionState() {
            // The selected flag drives the accent colors from the state lists set in the
            // constructor.
            boolean selected = IntParser.isSameMusic(currentMusic, this.music);
            titleView.setSelected(selected);
            artistView.setSelected(selected);
            // Favorite state is refreshed on every payload update as well as on a full bind.
            favoriteView.setSelected(music.isFavorite());
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                // The row, remove and favorite views all come here; the listener uses the view to
                // tell them apart.
                itemListener.onItemClick(music, v, getAdapterPosition());
            }
        }
    }
}
