/*
 * Base for page fragments that follow both the player and the theme. After its view is created,
 * the fragment registers with PlayerController, reports the current music once and themes
 * rootView. It unregisters when the view is destroyed. Listener callbacks are empty defaults for
 * subclasses to override.
 */
package app.theme.dialog;

import android.os.Bundle;
import android.view.View;

import player.PlayerController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import fragment.PageFragment;
import theme.ThemeTagHandler;
import theme.Theme;
import theme.ThemeManager;

/**
 * 主题Fragment
 */
public abstract class ThemedIndexFragment extends PageFragment<BaseActivity> implements MusicThemeListener, ThemeTagHandler {

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onRefreshUi() {

    }

    @Override
    public void applyTheme(Theme theme) {
        if (rootView != null) {
            ThemeManager.getInstance().applyTheme(rootView, theme, this);
        }
    }

    /**
     * Either argument may be null. A given button is attached with null arguments, and a given
     * location view is kept from showing.
     */
    public void bindFloatingViews(CustomFloatingActionButton fab, RecyclerLocationView location) {
        if (fab != null) {
            fab.attach(null, null);
        }
        if (location != null) {
            location.setAllowShown(false);
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super, so no player callback arrives while the view is torn down.
        PlayerController.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PlayerController.getInstance().registerListener(this);
        // Pushes the current music immediately, so subclasses need not wait for the next change.
        onMusicChanged(PlayerController.getInstance().getCurrentMusic());
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onToggle(boolean isPlaying) {

    }

    @Override
    public void onEvent(Object event) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onPositionChanged(int position) {

    }
}
