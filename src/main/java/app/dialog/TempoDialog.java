/*
 * Adjusts playback pitch and speed with two seek bars, four speed presets and two reset buttons,
 * each sending values to PlayerController. Seek positions become fractions of the bar maximum (24
 * pitch steps, 20 speed steps) and are converted through PlaybackState helpers. onEvent moves the
 * bars and the preset selection when a TempoInfo arrives, skipping any bar the user is pressing.
 * createContentView runs onEvent once with the current TempoInfo to set the starting positions.
 * The extra layout is visible while a bar is being dragged.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.theme.dialog.DialogThemeFragment;

import player.PlaybackState;
import player.PlayerController;

import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;

import util.ColorUtils;
import util.DimenUtils;
import util.DrawableUtils;
import util.FloatUtils;

import theme.Theme;

import widget.SelectorGroup;

public class TempoDialog extends DialogThemeFragment implements SeekBar.OnProgressListener, View.OnClickListener {
    private SeekBar pitchSeek;
    private TextView pitchText;
    private SeekBar tempoSeek;
    private TextView tempoText;
    private SelectorGroup presetSelector;

    public static TempoDialog newInstance() {
        return new TempoDialog();
    }

    /**
     * Maps a speed fraction to a preset index: 0 gives 0, 0.5 gives 1, 0.75 gives 2, 1.0 gives 3,
     * and any other fraction gives -1. With 20 steps, progress 15 is 0.75 and so index 2.
     */
    private int speedIndex(float speed) {
        if (FloatUtils.isEqual(speed, 0.0f)) {
            return 0;
        }
        if (FloatUtils.isEqual(speed, 0.5f)) {
            return 1;
        }
        if (FloatUtils.isEqual(speed, 0.75f)) {
            return 2;
        }
        return FloatUtils.isEqual(speed, 1.0f) ? 3 : -1;
    }

    private boolean onSpeedPresetSelected(View item, int index) {
        // Inverse of speedIndex: index 0 gives 0, 2 gives 0.75, 3 gives 1.0, and 1 or any other
        // index gives 0.5. Progress is the maximum times the fraction, truncated; for example 20 ×
        // 0.75 = 15. Returning true accepts the selection.
        float progress = index == 0 ? 0.0f : index == 2 ? 0.75f : index == 3 ? 1.0f : 0.5f;
        this.tempoSeek.setProgress((int) (this.tempoSeek.getMax() * progress));
        PlayerController.getInstance().setSpeed(PlaybackState.progressToSpeed(progress));
        return true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setExtraLayoutVisible(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setExtraLayoutVisible(true);
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fraction of the bar's maximum; for example, pitch progress 12 of 24 gives 0.5.
        float fraction = (float) progress / seekBar.getMax();
        // Labels update on every change, but the player is told only when fromUser is true.
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            this.pitchText.setText(this.activity.getString(R.string.equalizer_pitch) + ": " + PlaybackState.formatPitch(fraction));
            if (fromUser) {
                PlayerController.getInstance().setPitch(PlaybackState.progressToPitch(fraction));
                return;
            }
            return;
        }
        this.tempoText.setText(this.activity.getString(R.string.equalizer_speed) + ": " + PlaybackState.formatSpeed(fraction) + " x");
        if (fromUser) {
            // A drag that lands on a preset fraction highlights that preset; any other fraction
            // passes -1 to setSelection.
            this.presetSelector.setSelection(speedIndex(fraction));
            PlayerController.getInstance().setSpeed(PlaybackState.progressToSpeed(fraction));
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("seekbar".equals(tag)) {
            ((SeekBar) view).setThumbColor(theme.getThemeColor());
            return true;
        } else if ("speedItemText".equals(tag)) {
            ((TextView) view).setTextColor(Color.WHITE);
            // Unselected items use a faint fill and the selected state uses the theme color, both
            // built with the same second color and a 6dp value. The text stays white in both
            // states.
            int defaultColor = theme.isLightTheme() ? 0x26000000 : 0x0DFFFFFF;
            int selectColor = theme.isLightTheme() ? 0x33000000 : 0x33FFFFFF;
            float radius = DimenUtils.dpToPx(view.getContext(), 6.0f);
            view.setBackground(ColorUtils.createStateDrawable(DrawableUtils.createRoundedDrawable(defaultColor, selectColor, radius), DrawableUtils.createRoundedDrawable(theme.getThemeColor(), selectColor, radius), null));
            return true;
        } else if ("speedItemDes".equals(tag)) {
            ((TextView) view).setTextColor(theme.isLightTheme() ? 0x4D000000 : 0x66FFFFFF);
            return true;
        } else {
            return super.applyThemeAttribute(theme, tag, view);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Resets pitch or speed to 1.0. The bars are left as they are here; onEvent is the path
        // that moves them when a TempoInfo arrives.
        if (id != R.id.popup_refresh_pitch) {
            if (id != R.id.popup_refresh_tempo) {
                return;
            }
            PlayerController.getInstance().setSpeed(1.0f);
            return;
        }
        PlayerController.getInstance().setPitch(1.0f);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof PlaybackState.TempoInfo) {
            PlaybackState.TempoInfo info = (PlaybackState.TempoInfo) event;
            // A pressed bar is skipped so an incoming event does not move it during a drag.
            // Progress is rounded; for example, speed progress 0.75 × 20 gives 15.
            if (info.isSpeedChanged() && !this.tempoSeek.isPressed()) {
                this.tempoSeek.setProgress(Math.round(info.getSpeedProgress() * this.tempoSeek.getMax()));
                this.presetSelector.setSelection(speedIndex(info.getSpeedProgress()));
            }
            if (info.isPitchChanged() && !this.pitchSeek.isPressed()) {
                this.pitchSeek.setProgress(Math.round(info.getPitchProgress() * this.pitchSeek.getMax()));
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_tempo, null);
        this.presetSelector = new SelectorGroup();
        this.presetSelector.bind(root, R.id.popup_text_speed_1, R.id.popup_text_speed_2, R.id.popup_text_speed_3, R.id.popup_text_speed_4);
        this.presetSelector.setOnSelectListener((view, index) -> onSpeedPresetSelected(view, index));
        this.pitchText = root.findViewById(R.id.popup_text_pitch);
        this.tempoText = root.findViewById(R.id.popup_text_tempo);
        this.pitchSeek = root.findViewById(R.id.popup_seek_pitch);
        // Sets 24 pitch steps and 20 speed steps, which fix the resolution of every fraction in
        // this dialog.
        this.pitchSeek.setMax(24);
        this.pitchSeek.setOnSeekBarChangeListener(this);
        this.tempoSeek = root.findViewById(R.id.popup_seek_tempo);
        this.tempoSeek.setMax(20);
        this.tempoSeek.setOnSeekBarChangeListener(this);
        root.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        root.findViewById(R.id.popup_refresh_tempo).setOnClickListener(this);
        // Seeds both bars, their labels and the preset from the current TempoInfo. The views and
        // maximums above must be set before this call.
        onEvent(PlaybackState.getTempoInfo());
        return root;
    }
}
