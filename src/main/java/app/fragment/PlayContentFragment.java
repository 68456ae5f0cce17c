/*
 * Drives the play screen's content: a ViewFlipper whose child 0 shows the small pagerLyricView
 * along with the music pager, and whose child 1 shows the full lyricView. updateViewState switches
 * the two header buttons between effect actions and lyric actions based on the child shown, and
 * lets the LyricAutoScroller run only on child 1. Player callbacks (onMusicChanged, onToggle,
 * onPositionChanged, onReset) pass each change to the pager, both lyric views and the scroller.
 * onEvent applies lyric settings, lyric offset changes and the play-state tint of the settings
 * button. The child shown is saved in the instance state and restored in initView.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import player.PlayerController;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityVisualizerFull;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.viewpager.ViewPager;
import com.lb.library.AndroidUtil;

import free.download.mp3.audio.music.R;

import utils.IntParser;
import util.ToastUtils;
import util.ColorUtils;

import app.theme.dialog.ThemedIndexFragment;
import app.ui.PlayMusicPager;
import app.lyric.LyricAutoScroller;
import app.lyric.LyricLoader;
import app.lyric.MusicHolder;
import app.dialog.LyricDisplayUtils;
import app.dialog.LyricSearchDialog;
import app.util.MusicPreferences;
import app.event.LyricSettingEvent;
import event.PlayStateEvent;
import state.PlayStateManager;
import theme.ThemeManager;
import listener.TapListener;

public class PlayContentFragment extends ThemedIndexFragment implements View.OnClickListener {

    private PlayMusicPager musicPager;
    private LyricView lyricView;
    private Music music;
    private ViewFlipper flipper;
    private LyricAutoScroller lyricScroller;
    private ImageView settingButton;
    private ImageView searchButton;
    private LyricView pagerLyricView;

    /**
     * Example: on child 1 the small lyric view is hidden, the buttons show the lyric settings and
     * lyric search icons, the settings button is selected, and scrolling is enabled. Child 0
     * reverses all of this and turns scrolling off.
     */
    private void updateViewState() {
        if (flipper.getDisplayedChild() == 0) {
            pagerLyricView.setVisibility(View.VISIBLE);
            settingButton.setImageResource(R.drawable.vector_sound_effect);
            searchButton.setImageResource(R.drawable.vector_jy_effect);
            settingButton.setSelected(false);
        } else {
            pagerLyricView.setVisibility(View.INVISIBLE);
            settingButton.setImageResource(R.drawable.vector_lyric_setting);
            searchButton.setImageResource(R.drawable.vector_lyric_search);
            settingButton.setSelected(true);
        }
        refreshLyricScroll(flipper.getDisplayedChild() == 1);
    }

    @Override
    public void onMusicChanged(Music music) {
        // The offset is set on both views before the lyrics load. The full view uses the retrying
        // loader and the small view the error display.
        this.music = music;
        lyricView.setTimeOffset(music.getLrcOffset());
        pagerLyricView.setTimeOffset(music.getLrcOffset());
        LyricLoader.showLyricWithRetry(lyricView, music);
        LyricLoader.showLyricError(pagerLyricView, music);
        musicPager.setMusic(music);
    }

    @Override
    public void onRefreshUi() {
        musicPager.reloadMusics();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_content;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        settingButton = view.findViewById(R.id.music_play_lrc_setting);
        settingButton.setOnClickListener(this);
        searchButton = view.findViewById(R.id.music_play_lrc_search);
        searchButton.setOnClickListener(this);
        pagerLyricView = view.findViewById(R.id.music_play_pager_item_lrc);
        pagerLyricView.setOnClickListener(this);
        flipper = view.findViewById(R.id.music_play_flipper);
        ViewPager pager = flipper.findViewById(R.id.music_play_pager);
        musicPager = new PlayMusicPager(activity, pager, this);
        lyricView = flipper.findViewById(R.id.music_play_lrc);
        lyricView.setOnClickListener(new TapListener() {
            @Override
            protected void onSingleTap(View v) {
                // A single tap asks the activity to toggle the lyric only when lyrics are shown. A
                // long press goes back to child 0.
                if (lyricView.isLyricShown()) {
                    ((MusicPlayActivity) activity).toggleLyric();
                }
            }

            @Override
            protected void onLongPress(View v) {
                flipper.setDisplayedChild(0);
                updateViewState();
            }
        });
        // The order matters here. musicPager and lyricScroller must exist before onReset,
        // onRefreshUi and onToggle, which call into them.
        lyricScroller = new LyricAutoScroller(activity, lyricView);
        // The music is kept so the lyric search dialog and the offset check in onEvent can use it.
        music = PlayerController.getInstance().getCurrentMusic();
        onReset();
        onRefreshUi();
        onToggle(PlayerController.getInstance().isPlaying());
        // Pushes the stored lyric preferences into the views once at start.
        applyLyricSettings(new LyricSettingEvent(true, true, false, true, true));
        if (savedInstanceState != null) {
            // Restored after setup, so the closing updateViewState fits the buttons and scrolling
            // to the page shown.
            flipper.setDisplayedChild(savedInstanceState.getInt("key_displayed_child", 0));
        }
        if (MusicPreferences.getInstance().isEffectEnable()) {
            ((MusicPlayActivity) activity).refreshEffect();
        }
        // A synthetic event built from the current play state sets the starting tint of the
        // settings button.
        onEvent(new PlayStateEvent(PlayStateManager.getInstance().getState()));
        updateViewState();
    }

    public void setLrcBytes(byte[] lrcBytes) {
        // Cover updates are dropped unless the fragment is resumed and the pager exists.
        if (isResumed() && musicPager != null) {
            musicPager.updateCover(lrcBytes);
        }
    }

    public void applyLyricSettings(LyricSettingEvent lyricSettingEvent) {
        if (lyricView != null) {
            // Each flag applies only its own setting. The colour goes to both lyric views, while
            // size, alignment (default 1) and typeface (default 0) go only to the full view.
            if (lyricSettingEvent.isTextSizeChanged()) {
                lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            }
            if (lyricSettingEvent.isTextColorChanged()) {
                int color = MusicPreferences.getInstance().getLyricColor();
                lyricView.setCurrentTextColor(color);
                pagerLyricView.setCurrentTextColor(color);
            }
            if (lyricSettingEvent.isSettingChanged()) {
                lyricScroller.onLyricSettingChanged(lyricSettingEvent);
            }
            if (lyricSettingEvent.isAlignChanged()) {
                int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(align);
            }
            if (lyricSettingEvent.isTypefaceChanged()) {
                int typeface = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(typeface);
            }
        }
    }

    public void refreshLyricScroll(boolean showLyric) {
        // A request to turn scrolling on counts only while child 1 is shown; turning it off always
        // goes through. Example: true while child 0 is shown returns without any change.
        if (flipper != null && showLyric) {
            if (flipper.getDisplayedChild() != 1) {
                return;
            }
        }
        if (lyricScroller != null && lyricView != null) {
            lyricScroller.setReady(showLyric);
        }
    }

    @Override
    public void onClick(View v) {
        // The same two buttons act by page. On child 0 they open the effect screens. On child 1
        // they open lyric search (or show a toast when the player has no songs) and the lyric
        // settings dialog.
        switch (v.getId()) {
            case R.id.music_play_lrc_search:
                if (flipper.getDisplayedChild() == 0) {
                    AndroidUtil.start(activity, JYEffectActivity.class);
                    return;
                } else if (PlayerController.getInstance().getMusicCount() == 0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                } else {
                    LyricSearchDialog.newInstance(music).show(getChildFragmentManager(), null);
                    return;
                }
            case R.id.music_play_lrc_setting:
                if (flipper.getDisplayedChild() == 0) {
                    ActivityEffectGroup.start(activity);
                    return;
                } else {
                    LyricDisplayUtils.showLyricDialog(activity, lyricScroller.isLyricLoaded());
                    return;
                }
            case R.id.item_play_pager:
            case R.id.music_play_pager_item_image:
                // Tapping the pager item or its image opens the full lyric page, and tapping the
                // small lyric view toggles between the two pages.
                flipper.setDisplayedChild(1);
                updateViewState();
                return;
            case R.id.music_play_pager_item_effectView:
                ActivityVisualizerFull.start(activity);
                return;
            case R.id.music_play_pager_item_lrc:
                flipper.setDisplayedChild(flipper.getDisplayedChild() != 0 ? 0 : 1);
                updateViewState();
                return;
            default:
                return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with setVisible(true) at the end of onResume, so the scroller runs only while the
        // fragment is resumed.
        lyricScroller.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs both lyric views to the current playback position, which may have moved while
        // paused.
        onPositionChanged(PlayerController.getInstance().getCurrentPosition());
        if (flipper.getDisplayedChild() == 1) {
            // The screen is kept on only while
            // the full lyric view is displayed.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        musicPager.refreshPagerPosition();
        musicPager.refreshEffect();
        lyricScroller.setVisible(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in initView so the same page is shown after recreation.
        outState.putInt("key_displayed_child", flipper.getDisplayedChild());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onToggle(boolean isPlaying) {
        musicPager.setPlaying(isPlaying);
        lyricScroller.setPlaying(isPlaying);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof PlayStateEvent) {
            // With no music (id -1) the settings button tint is white. Otherwise it uses the
            // theme's background colour, with white as the second colour of the state list.
            PlayStateEvent playStateEvent = (PlayStateEvent) event;
            boolean hasMusic = playStateEvent.getState().getMusicId() != -1;
            int color = hasMusic ? ThemeManager.getInstance().getTheme().getBackgroundColor() : Color.WHITE;
            ImageViewCompat.setImageTintList(settingButton, ColorUtils.createColorStateList(color, Color.WHITE));
            return;
        }
        if (event instanceof LyricSettingEvent) {
            applyLyricSettings((LyricSettingEvent) event);
            return;
        }
        if (event instanceof MusicHolder) {
            Music music = ((MusicHolder) event).getMusic();
            // Offset changes apply only when the event's music matches the current track.
            if (IntParser.isSameMusic(this.music, music)) {
                lyricView.setTimeOffset(music.getLrcOffset());
                pagerLyricView.setTimeOffset(music.getLrcOffset());
            }
        }
    }

    @Override
    public void onReset() {
        musicPager.checkAlbumChange();
    }

    @Override
    public void onPositionChanged(int position) {
        // Both lyric views follow the same playback time.
        lyricView.setCurrentTime(position);
        pagerLyricView.setCurrentTime(position);
    }
}
