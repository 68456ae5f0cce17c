/*
 * Shows the lyric timing offset of the song held by PlayerController and lets the user shift it in
 * 100 ms steps. The undo, back and forward buttons each pass a small static predicate to
 * adjustOffset. adjustOffset edits the Music in place, refreshes the title, posts a MusicHolder
 * event and schedules a delayed save through PlayerManager. The title is filled once at creation
 * through onMusicChanged, and again each time that method is called with a new song.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import util.DrawableUtils;
import app.common.MusicPredicate;
import util.ToastUtils;
import util.ViewUtils;
import data.PlayerManager;
import app.lyric.MusicHolder;
import player.PlayerController;
import task.DelayedTaskScheduler;
import theme.Theme;
import app.theme.dialog.DialogThemeFragment;
import app.widget.RepeatTouchListener;

import com.prisario.music.entity.Music;

import free.download.mp3.audio.music.R;

public class LyricAdjustDialog extends DialogThemeFragment implements View.OnClickListener, RepeatTouchListener.OnRepeatListener {
    private TextView adjustText;
    /**
     * Label prefix and the text shown for a zero offset, loaded from resources in
     * createContentView before the first showOffset call that uses them.
     */
    private String lrcProgress;
    private String zeroTime;

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_adjust, null);
        lrcProgress = activity.getString(R.string.lrc_progress);
        zeroTime = activity.getString(R.string.lrc_time_normal);
        adjustText = view.findViewById(R.id.lyric_adjust_title);

        view.findViewById(R.id.lrc_time_undo).setOnClickListener(this);

        view.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);

        // Back and forward respond to being held: RepeatTouchListener gets this interval and
        // reports to onRepeat, and each call there moves the offset by one 100 ms step.
        long interval = 100L;
        view.findViewById(R.id.lrc_time_back).setOnTouchListener(new RepeatTouchListener(interval, this));
        view.findViewById(R.id.lrc_time_forward).setOnTouchListener(new RepeatTouchListener(interval, this));
        // Fills the title with the current song's offset once adjustText has been found.
        onMusicChanged(PlayerController.getInstance().getCurrentMusic());
        return view;
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // The offset is read from the Music passed in, so the title follows whichever song is
        // reported here.
        showOffset(music.getLrcOffset());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lrc_time_undo) {
            // resetOffset returns false when the offset is already 0, so adjustOffset then skips
            // the title update, the event and the save.
            adjustOffset(LyricAdjustDialog::resetOffset);
        } else if (v.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public void onRepeat(View v) {
        if (v.getId() == R.id.lrc_time_back) {
            adjustOffset(LyricAdjustDialog::stepBackward);
        } else if (v.getId() == R.id.lrc_time_forward) {
            adjustOffset(LyricAdjustDialog::stepForward);
        }
    }

    private static boolean resetOffset(Music playingMusic) {
        int offset = playingMusic.getLrcOffset();
        if (offset != 0) {
            playingMusic.setLrcOffset(0);
            return true;
        }
        return false;
    }

    /**
     * Forward and backward always report a change, so every step is shown, posted and saved; for
     * example an offset of 200 becomes 300 forward or 100 backward.
     */
    private static boolean stepForward(Music playingMusic) {
        int offset = playingMusic.getLrcOffset();
        playingMusic.setLrcOffset(offset + 100);
        return true;
    }

    private static boolean stepBackward(Music music) {
        int offset = music.getLrcOffset();
        music.setLrcOffset(offset - 100);
        return true;
    }

    /**
     * Runs one edit: the predicate mutates the current Music and returns whether anything changed.
     * A song that is not playable gets only a toast and no edit.
     */
    private void adjustOffset(MusicPredicate<Music> predicate) {
        final Music music = PlayerController.getInstance().getCurrentMusic();
        if (!music.isPlayable()) {
            ToastUtils.show(activity, R.string.no_music_playing);
            return;
        }
        if (!predicate.test(music)) {
            return;
        }
        showOffset(music.getLrcOffset());
        PlayerController.getInstance().postEvent(new MusicHolder(music));
        // Id and offset are copied into finals now, so the delayed task saves the value shown at
        // this step and does not read the Music later.
        final int musicId = music.getId();
        final int lrcOffset = music.getLrcOffset();
        // Persisting is debounced per song so repeated steps write only once
        DelayedTaskScheduler.schedule("lyric_offset_" + musicId, new Runnable() {
            @Override
            public void run() {
                applyLyricOffset(musicId, lrcOffset);
            }
        }, 1500L);
    }

    private static void applyLyricOffset(int musicId, int lrcOffset) {
        PlayerManager.getInstance().setLyricOffset(musicId, lrcOffset);
    }

    /**
     * Formats the millisecond offset as seconds: -300 gives "-0.3s" with the sign from the number,
     * 1500 gives "+1.5s" with an explicit plus, and 0 shows the zero-time string. Does nothing
     * while adjustText has not yet been assigned.
     */
    private void showOffset(int offset) {
        if (adjustText != null) {
            String title;
            if (offset == 0) {
                title = lrcProgress + " : " + zeroTime;
            } else if (offset < 0) {
                title = lrcProgress + " : " + (offset / 1000.0F) + "s";
            } else {
                title = lrcProgress + " : +" + (offset / 1000.0F) + "s";
            }
            adjustText.setText(title);
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("dialogLyricButton".equals(tag)) {
            // Only the top compound drawable (index 1 in left, top, right, bottom order) is
            // tinted. Returning true marks the tag as handled here instead of in the base class.
            TextView textView = (AppCompatTextView) view;
            Drawable drawable = textView.getCompoundDrawables()[1];
            DrawableCompat.setTint(drawable, theme.getTextColor());
            textView.setTextColor(theme.getTextColor());
            ViewUtils.setBackground(textView, DrawableUtils.createRippleDrawable(0,
                    theme.getSecondaryTextColor()));
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTextColor());
                ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0,
                        theme.getSecondaryTextColor()));
            }
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }
}
