/*
 * Base for music fragments that theme themselves. The window dims at 0.5 over the current theme's
 * drawable. The current theme is applied to rootView once the view exists, and the fragment stays
 * registered with PlayerController until the view is destroyed. Listener callbacks and
 * applyThemeAttribute are no-op defaults for subclasses.
 */
package app.theme.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import player.PlayerController;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;

import fragment.BaseMusicFragment;
import theme.ThemeTagHandler;
import theme.Theme;
import theme.ThemeManager;

/**
 * 主题Fragment
 */
public abstract class ThemedMusicFragment extends BaseMusicFragment<BMusicActivity> implements MusicThemeListener, ThemeTagHandler {

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getTheme().getDrawable();
    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onRefreshUi() {

    }

    @Override
    public void applyTheme(Theme theme) {
        if (rootView != null) {
            // Skipped while rootView is null, so calls made before the view exists change nothing.
            ThemeManager.getInstance().applyTheme(rootView, theme, this);
        }
    }

    @Override
    public boolean isLightTheme() {
        return ThemeManager.getInstance().getTheme().isLightTheme();
    }

    /**
     * Final, so no subclass can turn theming off through this method.
     */
    @Override
    public final boolean shouldApplyTheme() {
        return true;
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onDestroyView() {
        PlayerController.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Here the theme is applied before registering, and unlike ThemedIndexFragment no initial
        // onMusicChanged call is made.
        applyTheme(ThemeManager.getInstance().getTheme());
        PlayerController.getInstance().registerListener(this);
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
