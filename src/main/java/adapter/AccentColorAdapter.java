/*
 * Shows each preset colour as a swatch and puts one extra cell after them. The checked swatch is
 * the preset equal to selectedColor, compared by value on each bind. A tap on a swatch first moves
 * the check with setSelectedColor, which redraws every cell, and then tells the listener. A tap on
 * the extra cell only asks the listener for a custom colour. With no listener set, taps do
 * nothing, and the check does not move either.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import free.download.mp3.audio.music.R;

import util.DimenUtils;
import util.DrawableUtils;
import util.ViewUtils;

/**
 * Round swatches of the preset accent colours, the selected one checked, followed by one cell that
 * asks for the free colour picker.
 */
public class AccentColorAdapter extends RecyclerView.Adapter<AccentColorAdapter.ColorHolder> {

    public interface SelectionListener {

        void onColorSelected(int color);

        void onCustomColorRequested();
    }

    private final LayoutInflater inflater;
    private final int[] colors;
    /**
     * Matched by value against every preset in bind, so if two presets hold this same value, both
     * show checked.
     */
    private int selectedColor;
    private SelectionListener selectionListener;

    public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Checks the swatch of the colour; a colour that is no preset leaves every swatch unchecked.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one position after the presets. With 8 colours, positions 0 to 7 are swatches and
        // position 8 is the custom cell.
        return colors.length + 1;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(inflater.inflate(R.layout.dialog_accent_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        holder.bind(position);
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image;

        ColorHolder(View view) {
            super(view);
            image = view.findViewById(R.id.accent_color_item_image);
            view.setOnClickListener(this);
        }

        void bind(int position) {
            if (position < colors.length) {
                // Each bind builds a new drawable filled with the preset, and the 20dp radius is
                // converted to pixels for the screen's density.
                int radius = DimenUtils.dpToPx(image.getContext(), 20);
                ViewUtils.setBackground(image, DrawableUtils.createRoundRect(radius, colors[position]));
                // Resource 0 clears the image, so a recycled holder loses a check mark left by
                // another colour.
                image.setImageResource(colors[position] == selectedColor ? R.drawable.popup_item_check : 0);
            } else {
                // Clears any swatch background this holder may still carry from a preset position
                // it was bound to before.
                ViewUtils.setBackground(image, null);
                image.setImageResource(R.drawable.accent_color_custom);
            }
        }

        @Override
        public void onClick(View v) {
            // The holder may be recycled or waiting for a layout, in which case there is no
            // position and the tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || selectionListener == null) {
                return;
            }
            if (position < colors.length) {
                // Redraws every cell before the listener runs, so the earlier swatch loses its
                // check mark.
                setSelectedColor(colors[position]);
                selectionListener.onColorSelected(colors[position]);
            } else {
                selectionListener.onCustomColorRequested();
            }
        }
    }
}
