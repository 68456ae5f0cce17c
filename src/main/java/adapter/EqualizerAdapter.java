/*
 * Shows one column per frequency of the current EqualizerConfig style, so the count and the labels
 * change with setStyle. Each bar's level is read from EqualizerManager's state at bind time, so a
 * level changed elsewhere shows only after a rebind. Bar changes go straight to the activity's
 * listener, which tells the bands apart by the index tag that each bind rewrites. Both setStyle
 * and setEnabled redraw every column.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.SeekBar;

import equalizer.EqualizerConfig;
import equalizer.EqualizerManager;
import free.download.mp3.audio.music.R;
import theme.ThemeTagHandler;
import theme.ThemeManager;

/**
 * The equalizer's bands, one column each: a bar for the level and the centre frequency below it.
 * The bar carries its band index under R.id.seek_bar_index, and its changes go to the activity,
 * which must be a SeekBar.OnProgressListener; the activity styles the columns' tags.
 */
public class EqualizerAdapter extends RecyclerView.Adapter<EqualizerAdapter.BandHolder> {

    private final Activity activity;
    private int style;
    /**
     * Starts false, so the bars are disabled until setEnabled(true) is called.
     */
    private boolean enabled;
    private View.OnClickListener itemClickListener;

    public EqualizerAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the bands of an EqualizerConfig style.
     */
    public void setStyle(int style) {
        this.style = style;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Enables or disables the bars.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Looked up again on each call, so after setStyle the count matches the new style.
        return EqualizerConfig.getFrequencies(style).length;
    }

    @Override
    public BandHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_equalizer_band, parent, false);
        ThemeManager.getInstance().applyTheme(view, (ThemeTagHandler) activity);
        BandHolder holder = new BandHolder(view);
        // One shared listener for all the bars, set once per holder. The cast throws
        // ClassCastException if the activity is not a SeekBar.OnProgressListener.
        holder.seekBar.setOnSeekBarChangeListener((SeekBar.OnProgressListener) activity);
        return holder;
    }

    @Override
    public void onBindViewHolder(BandHolder holder, int position) {
        int frequency = EqualizerConfig.getFrequencies(style)[position];
        // For example, 60 gives "60Hz", 1000 gives "1kHz", 14000 gives "14kHz", and 3600 uses
        // float division to give "3.6kHz".
        holder.frequencyText.setText(frequency < 1000 ? frequency + "Hz"
                : (frequency % 1000 == 0 ? frequency / 1000 + "" : String.valueOf(frequency / 1000f)) + "kHz");
        // Rewritten on each bind, because a recycled bar can move to another band.
        holder.seekBar.setTag(R.id.seek_bar_index, position);
        // The band's level is turned into a fraction by toFraction and scaled to the bar. A
        // fraction of 0.5 with a max of 100 gives progress 50.
        holder.seekBar.setProgress(Math.round(EqualizerConfig.toFraction(
                EqualizerManager.getInstance().getState().getBand(position)) * holder.seekBar.getMax()));
        holder.seekBar.setEnabled(enabled);
        // Every column shares this one listener, and a null listener removes click handling from
        // the rows.
        holder.itemView.setOnClickListener(itemClickListener);
    }

    static class BandHolder extends RecyclerView.ViewHolder {

        final SeekBar seekBar;
        final TextView frequencyText;

        BandHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.equalizer_band_seek);
            frequencyText = itemView.findViewById(R.id.equalizer_band_text);
        }
    }
}
