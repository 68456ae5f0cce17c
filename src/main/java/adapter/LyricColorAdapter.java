/*
 * Shows a fixed array of colors as rounded swatches in a RecyclerView and marks the swatch equal
 * to the selected color with a stroked background. setSelectedColor sends an "updateState" payload
 * to every row, which repaints only the background instead of rebinding the row. A tap reports the
 * swatch's color and position to an optional listener.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import free.download.mp3.audio.music.R;

import java.util.List;

import listener.ItemClickListener;

import util.DimenUtils;
import util.DrawableUtils;

public class LyricColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final int[] colors;
    /**
     * Compared by int value with each swatch's color. It starts at 0, so until setSelectedColor is
     * called only a swatch whose color is exactly 0 shows as selected.
     */
    private int selectedColor;
    private ItemClickListener<Integer> colorListener;

    public LyricColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        // Every row is refreshed, not just the old and new selection, because the adapter does not
        // remember the previous selected index.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setColorListener(ItemClickListener<Integer> colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ColorHolder) holder).bindColor(colors[position]);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Any other payload, or no payload, falls back to the full bind, which redraws the swatch
        // and then its background.
        if (payloads.contains("updateState")) {
            ((ColorHolder) holder).updateBackground();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.activity_sbar_lyric_color_item, parent, false));
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int color;
        private final ImageView image;

        public ColorHolder(View view) {
            super(view);
            this.image = itemView.findViewById(R.id.item_image);
            itemView.setOnClickListener(this);
        }

        void bindColor(int color) {
            this.color = color;
            // The swatch is a rounded rectangle with a 4dp radius. color must be set before
            // updateBackground runs, because updateBackground reads it.
            image.setImageDrawable(DrawableUtils.createRoundRect(DimenUtils.dpToPx(context, 4), color));
            updateBackground();
        }

        void updateBackground() {
            if (selectedColor == color) {
                image.setBackground(DrawableUtils.createRoundRectStroke(DimenUtils.dpToPx(context, 4), DimenUtils.dpToPx(context, 2), color, 0x33FFFFFF));
            } else {
                image.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is passed through as is, including while the list is being
            // changed.
            if (colorListener != null) colorListener.onItemClick(color, v, getAdapterPosition());
        }
    }
}
