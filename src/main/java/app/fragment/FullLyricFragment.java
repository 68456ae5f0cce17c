/*
 * Shows the current track's lyrics full screen and keeps them in step with playback. The player
 * callbacks (onMusicChanged, onToggle, onPositionChanged) and onEvent feed a LyricView and the
 * LyricAutoScroller that wraps it. Stored lyric preferences are pushed into the view by
 * applyLyricSettings. initView must run before the callbacks and lifecycle methods, because those
 * use lyricView and lyricScroller without null checks; only applyLyricSettings tolerates them
 * being unset.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import player.PlayerController;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import app.lyric.LyricAutoScroller;
import app.lyric.LyricLoader;
import app.lyric.MusicHolder;

import app.theme.dialog.ThemedIndexFragment;

import free.download.mp3.audio.music.R;

import app.event.LyricSettingEvent;

import utils.IntParser;

import app.util.MusicPreferences;

public class FullLyricFragment extends ThemedIndexFragment {

    /**
     * Assigned in initView; null until then, which is why applyLyricSettings checks it.
     */
    private LyricView lyricView;
    /**
     * Drives the lyric view from three signals: visibility (onPause/onResume), play state
     * (onToggle) and settings events.
     */
    private LyricAutoScroller lyricScroller;

    /**
     * Remembered so a later MusicHolder event can be matched to the track whose lyrics are on
     * screen.
     */
    private Music currentMusic;

    private void onBackClick(View v) {
        onBack();
    }

    @Override
    public void onMusicChanged(Music music) {
        currentMusic = music;
        // Retrying belongs to LyricLoader; this fragment only hands it the view and the track.
        LyricLoader.showLyricWithRetry(lyricView, music);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_full_lyric;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.findViewById(R.id.full_lyric_back).setOnClickListener(this::onBackClick);
        lyricView = view.findViewById(R.id.full_lyric_view);
        // The scroller is built around the same view instance, so both must be created together
        // here.
        lyricScroller = new LyricAutoScroller(activity, lyricView);
        lyricScroller.setReady(true);
        // Seeds the view from stored preferences at startup by sending the same kind of event that
        // later settings changes send.
        applyLyricSettings(new LyricSettingEvent(true, true, false, true, true));
        // Syncs the scroller with the current play state at once instead of waiting for the next
        // toggle callback.
        onToggle(PlayerController.getInstance().isPlaying());
    }

    public void applyLyricSettings(LyricSettingEvent lyricSettingEvent) {
        // Settings events can arrive before initView. The view is then skipped, but the scroller
        // is still notified if it exists.
        if (lyricView != null) {
            if (lyricSettingEvent.isTextSizeChanged())
                lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            if (lyricSettingEvent.isTextColorChanged())
                lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            if (lyricSettingEvent.isAlignChanged()) {
                // Falls back to 1 when no alignment has been stored.
                int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(align);
            }
            if (lyricSettingEvent.isTypefaceChanged()) {
                // Falls back to 0 when no typeface style has been stored.
                int style = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(style);
            }
        }

        if (lyricScroller != null)
            lyricScroller.onLyricSettingChanged(lyricSettingEvent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the scroller the screen is hidden while the fragment is paused.
        lyricScroller.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricScroller.setVisible(true);
        // Position callbacks can be missed while paused, so the highlighted line is moved to the
        // player's current position on resume.
        onPositionChanged(PlayerController.getInstance().getCurrentPosition());
    }

    @Override
    public void onToggle(boolean isPlaying) {
        lyricScroller.setPlaying(isPlaying);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof LyricSettingEvent) {
            applyLyricSettings((LyricSettingEvent) event);
        } else if (event instanceof MusicHolder) {
            Music music = ((MusicHolder) event).getMusic();
            // Offset events for another track are ignored, so a stale event cannot shift the
            // lyrics now shown.
            if (IntParser.isEqual(currentMusic, music))
                lyricView.setTimeOffset(music.getLrcOffset());
        }
    }


    @Override
    public void onPositionChanged(int position) {
        // Takes the same position value that PlayerController.getCurrentPosition reports.
        lyricView.setCurrentTime(position);
    }
}
