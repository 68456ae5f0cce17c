/*
 * Decides whether a LyricView scrolls on its own and records whether the last lyric result loaded.
 * The view's text-change callback goes through LyricDisplayUtils, whose boolean isLyricLoaded
 * reports. Four flags gate scrolling: a saved preference, read at construction and again on
 * setting events, plus ready, visible and playing, which callers set.
 */
package app.lyric;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lrc.view.LyricView;

import app.event.LyricSettingEvent;

import app.dialog.LyricDisplayUtils;

import app.util.MusicPreferences;

import app.model.LyricResult;

public class LyricAutoScroller {

    private final LyricView lyricView;
    private final BaseActivity activity;
    private boolean autoScrollEnabled;
    private boolean loadedLyric;
    private boolean visible;
    private boolean playing;
    private boolean ready;

    public LyricAutoScroller(BaseActivity activity, LyricView lyricView) {
        this.activity = activity;
        this.lyricView = lyricView;
        lyricView.setOnLyricTextChangeListener(result -> onLyricTextChanged(result));
        autoScrollEnabled = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
    }

    /**
     * Scrolling is on only when all four flags are true, and each setter recomputes it. ready,
     * visible and playing start false, so scrolling stays off until each has been set to true.
     */
    private void updateAutoScroll() {
        boolean enabled = ready && visible && autoScrollEnabled && playing;
        lyricView.setAutoScroll(enabled);
    }

    private void onLyricTextChanged(LyricResult result) {
        loadedLyric = LyricDisplayUtils.handleLyricResult(activity, result);
    }

    public boolean isLyricLoaded() {
        return loadedLyric;
    }

    public void onLyricSettingChanged(LyricSettingEvent event) {
        // Rereads the preference only when the event reports a changed setting.
        if (event.isSettingChanged()) {
            autoScrollEnabled = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
            updateAutoScroll();
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        updateAutoScroll();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        updateAutoScroll();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        updateAutoScroll();
    }
}
