/*
 * Callbacks for music, play-state, position, theme, event, reset and refresh changes; fragments
 * here register it with PlayerController.
 */
package app.theme.dialog;

import com.prisario.music.entity.Music;

import theme.Theme;

public interface MusicThemeListener {

    void onMusicChanged(Music music);

    void onRefreshUi();

    void applyTheme(Theme theme);

    void onToggle(boolean isPlaying);

    void onEvent(Object event);

    void onReset();

    void onPositionChanged(int position);

}
