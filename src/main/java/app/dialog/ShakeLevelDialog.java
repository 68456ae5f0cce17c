/*
 * Lets the user pick the shake sensitivity on a SeekBar. The stored level is a fraction from 0 to
 * 1 in MusicPreferences. It is scaled to bar progress by the bar's maximum on creation and scaled
 * back on OK, which saves it, passes it to ShakeManager and posts ShakeLevelChangedEvent. Minus,
 * plus and reset only move the bar, and nothing is saved before OK.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import util.DrawableUtils;
import util.ViewUtils;
import app.player.ShakeManager;
import theme.Theme;
import app.theme.dialog.ThemedBaseFragment;
import app.util.MusicPreferences;

import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;

public class ShakeLevelDialog extends ThemedBaseFragment implements View.OnClickListener, SeekBar.OnProgressListener {

    private SeekBar seekBar;
    private TextView levelText;

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_shake_level, null);
        levelText = rootView.findViewById(R.id.shake_level_number);
        seekBar = rootView.findViewById(R.id.shake_level_seek);
        seekBar.setOnSeekBarChangeListener(this);
        float value = MusicPreferences.getInstance().getShakeLevel();
        // The cast truncates: with a maximum of 10, a stored 0.35 becomes progress 3.
        seekBar.setProgress((int) (value * seekBar.getMax()), false);
        rootView.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        rootView.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Levels are shown counting from one, so progress 0 reads "1" and the top of the bar reads
        // max + 1.
        levelText.setText(String.valueOf(progress + 1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shake_level_minus:
                // Minus and plus move the bar one step and clamp it to the range 0 to max.
                seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1), false);
                break;
            case R.id.shake_level_plus:
                seekBar.setProgress(Math.min(seekBar.getMax(), seekBar.getProgress() + 1), false);
                break;
            case R.id.dialog_button_ok:
                // Reverses the scaling in onCreateView: progress 3 of 10 saves 0.3.
                float value = ((float) seekBar.getProgress()) / seekBar.getMax();
                applyShakeLevel(value);
                dismiss();
                break;
            case R.id.dialog_button_reset:
                // Reset puts the bar at half its maximum, truncated for an odd maximum; the value
                // is kept only if OK follows.
                seekBar.setProgress((int) (seekBar.getMax() * 0.5F), false);
                break;
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getThemeColor()));
                ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
            }
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(
                        theme.getPressedColor(), theme.getThemeColor(), 4));
            }
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    private void applyShakeLevel(float value) {
        // Order: the preference first, then the live ShakeManager, then the event to listeners.
        MusicPreferences.getInstance().setShakeLevel(value);
        ShakeManager.getInstance().setLevel(value);
        activity.postEvent(new ShakeLevelChangedEvent());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Carries no data; the new level is already in MusicPreferences and ShakeManager when it is
     * posted.
     */
    public static class ShakeLevelChangedEvent {
    }
}
