/*
 * Builds the whole settings list in initView by appending rows to listView in call order, so the
 * on-screen order is the order of the calls. Every row comes from addRow. addSwitch keeps the
 * row's switch and reports each flip to its callback, while addEntry and addAction hide the
 * switch. addEntry wraps addAction to show a freshly made dialog. Switch callbacks write
 * MusicPreferences at once, and some also post events through PlayerController to the open
 * screens.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.prisario.music.activity.base.BaseActivity;

import java.util.function.Consumer;
import java.util.function.Supplier;

import app.dialog.AccentColorDialog;
import app.dialog.PageEffectDialog;
import app.dialog.PlaylistLimitDialog;
import app.dialog.ShakeLevelDialog;
import app.dialog.ShuffleSettingDialog;
import app.dialog.SimultaneousTipDialog;
import app.dialog.SkinPickerDialog;
import app.dialog.TabManagerDialog;
import app.dialog.VolumeFadeDialog;
import app.skin.CustomColorThemeFactory;
import app.util.MusicPreferences;
import common.StatusBarUtils;
import event.HiddenFolderEvent;
import event.SetChangedEvent;
import event.SwipeEnabledEvent;
import free.download.mp3.audio.music.R;
import theme.ThemeManager;

/**
 * The settings screen opened from the side menu: a switch row per on/off setting and a row per
 * settings dialog or screen. A switch stores its setting at once and tells the screens that
 * follow it.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Container the rows are appended to; it must be set before the first addRow call.
     */
    private ViewGroup listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_title);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        listView = findViewById(R.id.setting_list);
        MusicPreferences preferences = MusicPreferences.getInstance();
        // The key's default here (true) decides the first state shown when nothing is stored yet.
        addSwitch(R.string.setting_swipe_songs, preferences.getBoolean("swipe_change_songs", true), on -> {
            preferences.putBoolean("swipe_change_songs", on);
            // Posted after storing, so listeners that read the preference see the new value.
            postEvent(new SwipeEnabledEvent(on));
        });
        addSwitch(R.string.setting_album_rotate, preferences.getBoolean("album_auto_rotate", true),
                on -> preferences.putBoolean("album_auto_rotate", on));
        addSwitch(R.string.setting_forward_backward, preferences.getBoolean("show_forward_backward", false),
                on -> preferences.putBoolean("show_forward_backward", on));
        // Posts two events: one carrying the new state and a general SetChangedEvent for screens
        // that rebuild their sets.
        addSwitch(R.string.setting_hidden_folders, preferences.getBoolean("show_hidden_folders", true), on -> {
            preferences.putBoolean("show_hidden_folders", on);
            postEvent(new HiddenFolderEvent(on));
            postEvent(new SetChangedEvent());
        });
        addSwitch(R.string.setting_directory, preferences.getBoolean("show_directory", true), on -> {
            preferences.putBoolean("show_directory", on);
            postEvent(new SetChangedEvent());
        });
        addSwitch(R.string.setting_track_click, preferences.isTrackClickOperation(),
                on -> preferences.putBoolean(preferences.keyTrackClickOperation(), on));
        // Stored as an int, not a boolean. On writes 1, off writes 0, and the switch shows on only
        // when the stored value is 1.
        addSwitch(R.string.setting_search_queue, preferences.getQueueForSearching() == 1,
                on -> preferences.putInt("queue_for_searching", on ? 1 : 0));
        addSwitch(R.string.setting_shake, preferences.isShakeChangeMusic(),
                on -> preferences.putBoolean("preference_shake_change_music", on));
        // The method reference takes the new boolean directly, the same as the lambdas around it.
        addSwitch(R.string.setting_lock_screen, preferences.isLockScreen(), preferences::setLockScreen);
        addEntry(R.string.setting_tabs, TabManagerDialog::newInstance);
        addEntry(R.string.setting_volume_fade, VolumeFadeDialog::newInstance);
        addEntry(R.string.setting_shake_level, ShakeLevelDialog::newInstance);
        addEntry(R.string.setting_shuffle_button, ShuffleSettingDialog::newInstance);
        addEntry(R.string.setting_page_effect, PageEffectDialog::newInstance);
        addEntry(R.string.setting_playlist_limit, PlaylistLimitDialog::newInstance);
        addEntry(R.string.setting_simultaneous, SimultaneousTipDialog::newInstance);
        addAction(R.string.recycle_bin, () -> ActivityDeletedMusic.start(this));
        addAction(R.string.duplicated_finder, () -> ActivityDuplicatedFinder.start(this));
        // A constructor reference works as the supplier, so each tap makes a new dialog, like the
        // newInstance rows.
        addEntry(R.string.accent_color, AccentColorDialog::new);
        addEntry(R.string.setting_theme_color, SkinPickerDialog::newInstance);
        ThemeManager themes = ThemeManager.getInstance();
        // The cast requires the manager's factory to be a CustomColorThemeFactory; the dark
        // switch's callback relies on it.
        CustomColorThemeFactory factory = (CustomColorThemeFactory) themes.getThemeFactory();
        // The theme is read again inside the callback at tap time, so the factory gets the theme
        // current then, not the one from setup.
        addSwitch(R.string.setting_dark_theme, themes.getTheme().getType() == 99,
                on -> factory.applyTheme(on, this, themes.getTheme()));
    }

    /**
     * Adds a row with a switch set to checked; a tap flips it and hands the new state to onChange.
     */
    private void addSwitch(int titleRes, boolean checked, Consumer<Boolean> onChange) {
        View row = addRow(titleRes);
        SwitchCompat switchView = row.findViewById(R.id.setting_item_switch);
        switchView.setChecked(checked);
        row.setOnClickListener(v -> {
            // Flips first, then passes the new state. For example, a row shown on, when tapped,
            // turns off and hands false to onChange.
            switchView.setChecked(!switchView.isChecked());
            onChange.accept(switchView.isChecked());
        });
    }

    /**
     * Adds a row without a switch that opens the dialog made by dialog.
     */
    private void addEntry(int titleRes, Supplier<? extends DialogFragment> dialog) {
        // Calls the supplier on every tap, so each showing gets a new dialog instance; no tag is
        // given.
        addAction(titleRes, () -> dialog.get().show(getSupportFragmentManager(), null));
    }

    /**
     * Adds a row without a switch that runs action on a tap.
     */
    private void addAction(int titleRes, Runnable action) {
        View row = addRow(titleRes);
        // Every row is inflated from the same item layout with a switch, so rows without one must
        // hide it.
        row.findViewById(R.id.setting_item_switch).setVisibility(View.GONE);
        row.setOnClickListener(v -> action.run());
    }

    private View addRow(int titleRes) {
        // Inflating with listView as parent but not attached gives the row the container's layout
        // params. addView then appends it at the end.
        View row = getLayoutInflater().inflate(R.layout.activity_setting_item, listView, false);
        ((TextView) row.findViewById(R.id.setting_item_title)).setText(titleRes);
        listView.addView(row);
        return row;
    }
}
