/*
 * Sets the crossfade length between tracks with one seek bar and confirm and cancel buttons. The
 * bar starts from the stored "fade_duration" and "gapless_playback" preferences, and its label
 * follows each move. Confirm writes both preferences and the player's fade duration from the bar
 * position; cancel writes nothing.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.theme.dialog.ThemedBaseFragment;

import player.PlayerController;

import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;

import util.DrawableUtils;

import theme.Theme;

import app.util.MusicPreferences;

/**
 * Picks the crossfade length. A seek value of s means s - 1 seconds, and seek values 0 and 1 mean
 * gapless playback.
 */
public class VolumeFadeDialog extends ThemedBaseFragment implements View.OnClickListener, SeekBar.OnProgressListener {
    private SeekBar fadeSeek;
    private TextView fadeText;
    private String secondsUnit;

    public static VolumeFadeDialog newInstance() {
        return new VolumeFadeDialog();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows progress minus one, for example progress 4 shows "3" seconds; progress 0
        // shows "0", as 1 does.
        this.fadeText.setText((Math.max(progress, 1) - 1) + " " + this.secondsUnit);
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if (!"dialogSeekBar".equals(tag)) {
            return super.applyThemeAttribute(theme, tag, view);
        }
        if (view instanceof SeekBar) {
            SeekBar bar = (SeekBar) view;
            bar.setThumbColor(theme.getThemeColor());
            bar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.getPressedColor(), theme.getThemeColor(), 4));
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_confirm) {
            dismiss();
            // progress 0 or 1 means gapless playback, otherwise (progress - 1) seconds of fade
            int duration = (Math.max(this.fadeSeek.getProgress(), 1) - 1) * 1000;
            MusicPreferences.getInstance().putInt("fade_duration", duration);
            // Gapless is stored as true exactly when the duration is zero.
            MusicPreferences.getInstance().putBoolean("gapless_playback", duration == 0);
            PlayerController.getInstance().setFadeDuration(duration);
        } else if (id == R.id.dialog_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_volume_fade_duration, null);
        // fadeText and secondsUnit are set before the listener is attached and the progress is
        // set, because onProgressChanged reads both.
        this.fadeText = rootView.findViewById(R.id.fade_duration_text);
        this.secondsUnit = this.activity.getString(R.string.seconds);
        // Gapless maps to 0; otherwise the stored milliseconds become whole seconds, with 3000 as
        // the default giving 3. The +1 below then puts 3 seconds at progress 4 and gapless at
        // progress 1.
        int progress = MusicPreferences.getInstance().getBoolean("gapless_playback", true) ? 0 : MusicPreferences.getInstance().getInt("fade_duration", 3000) / 1000;
        this.fadeSeek = rootView.findViewById(R.id.fade_duration_seek);
        // A maximum of 13 covers 0 to 12 seconds of fade.
        this.fadeSeek.setMax(13);
        this.fadeSeek.setOnSeekBarChangeListener(this);
        this.fadeSeek.setProgress(progress + 1);
        rootView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        return rootView;
    }
}
