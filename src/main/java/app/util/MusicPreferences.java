/*
 * Wraps the "music_preference" store from BasePreferences in a lazily built singleton and exposes
 * typed getters and setters for playback, lyrics, sorting, scanning, lock screen and first-run
 * settings. Each setting pairs a key method with accessors that pass a fixed default, so a key
 * that was never written reads back that default. getInstance stamps an install version once, on
 * first creation, and getQueueForSearching derives its default from that stamp. Sort settings are
 * read per set id with fallbacks to older shared keys, and migrateSortSettings copies the resolved
 * values into the per-id keys.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import base.BasePreferences;
import common.AppContext;
import lib.LocaleUtils;
import common.Logger;

public class MusicPreferences extends BasePreferences {

    /**
     * The single shared instance, built by getInstance and held in a static field from then on.
     */
    private static MusicPreferences instance;

    /**
     * Private so that getInstance is the only way to build one; it binds to the store named
     * "music_preference".
     */
    private MusicPreferences() {
        super("music_preference");
    }

    /**
     * Builds the instance on the first call and returns the same object afterwards. Because the
     * method itself is synchronized, the inner block runs for only one thread at a time.
     */
    public static synchronized MusicPreferences getInstance() {
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                if (instance == null) {
                    instance = new MusicPreferences();
                    // Runs before the instance is returned, so install_version already exists when
                    // any getter runs.
                    instance.initInstallVersion();
                }
            }
        }
        return instance;
    }

    /**
     * Writes install_version only when it is absent, so the value from the first run is kept
     * across later updates. When the package's first install time equals its last update time, it
     * stores the current versionCode; otherwise, or when the lookup throws, it stores 100.
     * Example: a package installed at versionCode 540 and not updated before this runs stores 540,
     * while one whose update time differs stores 100.
     */
    private void initInstallVersion() {
        if (!containsKey("install_version")) {
            int installVersion = 100;
            try {
                Context context = AppContext.getInstance().getApplication();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                installVersion = packageInfo.firstInstallTime == packageInfo.lastUpdateTime ? packageInfo.versionCode : installVersion;
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
            }
            // Written even after a failed lookup, so the package lookup is tried only once for
            // each store.
            putInt("install_version", installVersion);
        }
    }

    /**
     * Reads the stamp set by initInstallVersion; 100 is the same fallback that method uses.
     */
    public int getInstallVersion() {
        return getInt("install_version", 100);
    }

    private String keyEffectEnable() {
        return "preference_effect_enable";
    }

    public boolean isEffectEnable() {
        return getBoolean(keyEffectEnable(), false);
    }

    public void setEffectEnable(boolean enable) {
        putBoolean(keyEffectEnable(), enable);
    }

    private String keyEffectType() {
        return "preference_effect_type";
    }

    public int getEffectType() {
        return getInt(keyEffectType(), 2);
    }

    public void setEffectType(int effect) {
        putInt(keyEffectType(), effect);
    }

    private String keyPageEffectIndex() {
        return "preference_page_effect_index";
    }

    public int getPageEffectIndex() {
        return getInt(keyPageEffectIndex(), 0);
    }

    public void setPageEffectIndex(int index) {
        putInt(keyPageEffectIndex(), index);
    }

    // 音量渐变设置

    private String keyVolumeFade() {
        return "preference_volume_fade";
    }

    public boolean isVolumeFade() {
        return getBoolean(keyVolumeFade(), false);
    }

    private String keySlidingSwitch() {
        return "preference_sliding_switch";
    }

    public boolean isSlidingSwitch() {
        return getBoolean(keySlidingSwitch(), true);
    }

    public void setSlidingSwitch(boolean flag) {
        putBoolean(keySlidingSwitch(), flag);
    }

    private String keyLoopMode() {
        return "preference_loop_mode";
    }

    public int getLoopMode() {
        return getInt(keyLoopMode(), 1);
    }

    public void setLoopMode(int loopMode) {
        putInt(keyLoopMode(), loopMode);
    }

    public String keyTrackClickOperation() {
        return "preference_track_click_operation";
    }

    public boolean isTrackClickOperation() {
        return getBoolean(keyTrackClickOperation(), false);
    }

    private String keyClickAddQueue() {
        return "preference_click_add_queue";
    }

    public boolean isClickAddQueue() {
        return getBoolean(keyClickAddQueue(), false);
    }

    private String keyRandomMode() {
        return "preference_random_mode";
    }

    /**
     * Per-type key with the type number appended, e.g. type 3 gives
     * "preference_show_shuffle_button_3".
     */
    public String keyShowShuffleButton(int type) {
        return "preference_show_shuffle_button_" + type;
    }

    /**
     * Untyped key, separate from every per-type key; setShowShuffleButton(boolean) writes it,
     * while isShowShuffleButton(int) reads only the per-type keys.
     */
    public String keyShowShuffleButton() {
        return "preference_show_shuffle_button";
    }

    /**
     * Any type that was never set reads as shown.
     */
    public boolean isShowShuffleButton(int type) {
        return getBoolean(keyShowShuffleButton(type), true);
    }

    public void setShowShuffleButton(int type, boolean show) {
        putBoolean(keyShowShuffleButton(type), show);
    }

    public void setShowShuffleButton(boolean show) {
        putBoolean(keyShowShuffleButton(), show);
    }

    public int getRandomMode() {
        return getInt(keyRandomMode(), 1);
    }

    public void setRandomMode(int random) {
        putInt(keyRandomMode(), random);
    }

    private String keyDeskLrcPosition() {
        return "desk_lrc_position";
    }

    /**
     * The caller supplies the default, so an unset position returns whatever that caller passes
     * in.
     */
    public int getDeskLrcPosition(int defaultPosition) {
        return getInt(keyDeskLrcPosition(), defaultPosition);
    }

    public void setDeskLrcPosition(int position) {
        putInt(keyDeskLrcPosition(), position);
    }

    private String keyDeskLrcAlpha() {
        return "preference_desk_lrc_alpha";
    }

    public float getDeskLrcAlpha() {
        return getFloat(keyDeskLrcAlpha(), 1.0f);
    }

    public void setDeskLrcAlpha(float alpha) {
        putFloat(keyDeskLrcAlpha(), alpha);
    }

    private String keyGlVisualizer() {
        return "preference_gl_visualizer";
    }

    public int getGlVisualizer() {
        return getInt(keyGlVisualizer(), 7);
    }

    public void setGlVisualizer(int visualizer) {
        putInt(keyGlVisualizer(), visualizer);
    }

    private String keyShakeChangeMusic() {
        return "preference_shake_change_music";
    }

    private String keyShakeLevel() {
        return "preference_shake_level";
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(keyShakeChangeMusic(), false);
    }

    public float getShakeLevel() {
        return getFloat(keyShakeLevel(), 0.5f);
    }

    public void setShakeLevel(float level) {
        putFloat(keyShakeLevel(), level);
    }

    private String keyDeskLrcSize() {
        return "preference_desk_lrc_size";
    }

    public int getDeskLrcSize() {
        return getInt(keyDeskLrcSize(), 16);
    }

    public void setDeskLrcSize(int size) {
        putInt(keyDeskLrcSize(), size);
    }

    private String keyDeskLrcPresetColorPosition() {
        return "preference_desk_lrc_preset_color_position";
    }

    public int getDeskLrcPresetColorPosition() {
        return getInt(keyDeskLrcPresetColorPosition(), 0);
    }

    public void setDeskLrcPresetColorPosition(int position) {
        putInt(keyDeskLrcPresetColorPosition(), position);
    }

    private String keyDeskLrcCustomNormalColorPosition() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    public int getDeskLrcCustomNormalColorPosition() {
        return getInt(keyDeskLrcCustomNormalColorPosition(), 0);
    }

    public void setDeskLrcCustomNormalColorPosition(int position) {
        putInt(keyDeskLrcCustomNormalColorPosition(), position);
    }

    private String keyDeskLrcCustomCurrentColorPosition() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    public int getDeskLrcCustomCurrentColorPosition() {
        return getInt(keyDeskLrcCustomCurrentColorPosition(), 0);
    }

    public void setDeskLrcCustomCurrentColorPosition(int position) {
        putInt(keyDeskLrcCustomCurrentColorPosition(), position);
    }

    private String keyDeskLrcLock() {
        return "preference_desk_lrc_lock";
    }

    public boolean isDeskLrcLock() {
        return getBoolean(keyDeskLrcLock(), false);
    }

    public void setDeskLrcLock(boolean lock) {
        putBoolean(keyDeskLrcLock(), lock);
    }

    private String keyTab() {
        return "preference_tab";
    }

    /**
     * Returns null until setTab has stored a value.
     */
    public String getTab() {
        return getString(keyTab(), null);
    }

    public void setTab(String tab) {
        putString(keyTab(), tab);
    }

    private String keyTabId() {
        return "preference_tab_id";
    }

    public int getTabId() {
        return getInt(keyTabId(), 1);
    }

    public void setTabId(int tab) {
        putInt(keyTabId(), tab);
    }

    /**
     * Constant 0; nothing is read from the store.
     */
    public int getDefaultIndex() {
        return 0;
    }

    public String getFolderSortStyle() {
        return getString(keyFolderSortStyle(), "name");
    }

    public void setFolderSortStyle(String folderSortStyle) {
        putString(keyFolderSortStyle(), folderSortStyle);
    }

    public String getArtistSortStyle() {
        return getString(keyArtistSortStyle(), "artist");
    }

    public void setArtistSortStyle(String artistSortStyle) {
        putString(keyArtistSortStyle(), artistSortStyle);
    }

    public String getAlbumSortStyle() {
        return getString(keyAlbumSortStyle(), "album");
    }

    public void setAlbumSortStyle(String albumSortStyle) {
        putString(keyAlbumSortStyle(), albumSortStyle);
    }

    public boolean isFolderSortReverse() {
        return getBoolean(keyFolderSortReverse(), false);
    }

    public void setFolderSortReverse(boolean folderSortReverse) {
        putBoolean(keyFolderSortReverse(), folderSortReverse);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(keyArtistSortReverse(), false);
    }

    public void setArtistSortReverse(boolean artistSortReverse) {
        putBoolean(keyArtistSortReverse(), artistSortReverse);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(keyAlbumSortReverse(), false);
    }

    public void setAlbumSortReverse(boolean albumSortReverse) {
        putBoolean(keyAlbumSortReverse(), albumSortReverse);
    }

    private String keyFolderSortStyle() {
        return "pref_folder_sort_style";
    }

    private String keyFolderSortReverse() {
        return "pref_folder_sort_reverse";
    }

    private String keyArtistSortStyle() {
        return "pref_artist_sort_style";
    }

    private String keyArtistSortReverse() {
        return "pref_artist_sort_reverse";
    }

    private String keyAlbumSortStyle() {
        return "pref_album_sort_style";
    }

    private String keyAlbumSortReverse() {
        return "pref_album_sort_reverse";
    }

    /**
     * Resolves a default from older shared keys, then reads the per-id key "pref_sort_style" + id.
     * For id -3 the recent-add legacy key wins if it exists; otherwise the shared legacy style is
     * used if it exists. Example: for id -3, with only pref_sort_style = "artist" stored and no
     * per-id key, the result is "artist".
     */
    public String getSortStyle(int id) {
        String defaultValue;
        if (id == -3 && containsKey("pref_sort_recent_add_style")) {
            defaultValue = getString("pref_sort_recent_add_style", "date");
        } else if (containsKey("pref_sort_style")) {
            defaultValue = getString("pref_sort_style", "title");
        } else {
            // Reached only when no legacy key exists: id -5 gives "track", id -3 gives "date", any
            // other id gives "title".
            defaultValue = id == -5 ? "track" : id == -3 ? "date" : "title";
        }
        return getString(keySortStyle(id), defaultValue);
    }

    public void setSortStyle(int id, String sortStyle) {
        putString(keySortStyle(id), sortStyle);
    }

    /**
     * Follows the same fallback order as getSortStyle, but the final read goes through
     * keySortReverse, which shares one key among all positive ids.
     */
    public boolean isSortReverse(int id) {
        // The default when neither legacy key exists.
        boolean defaultValue = false;
        // For id -3 a stored recent-add flag takes priority over the shared legacy flag; other ids
        // only consult pref_sort_reverse.
        if (id == -3 && containsKey("pref_sort_recent_add_reverse")) {
            defaultValue = getBoolean("pref_sort_recent_add_reverse", true);
        } else if (containsKey("pref_sort_reverse")) {
            defaultValue = getBoolean("pref_sort_reverse", false);
        }
        return getBoolean(keySortReverse(id), defaultValue);
    }

    public void setSortReverse(int id, boolean sortReverse) {
        putBoolean(keySortReverse(id), sortReverse);
    }

    /**
     * Every id gets its own style key, e.g. id 5 gives "pref_sort_style5" and id -3 gives
     * "pref_sort_style-3".
     */
    private String keySortStyle(int id) {
        return "pref_sort_style" + id;
    }

    /**
     * All positive ids collapse to one key: ids 5 and 9 both use "pref_sort_reverse1", while id -3
     * uses "pref_sort_reverse-3". So setSortReverse on any positive id changes the flag that every
     * positive id reads.
     */
    private String keySortReverse(int id) {
        return "pref_sort_reverse" + (id > 0 ? 1 : id);
    }

    private String keyLyricColor() {
        return "preference_lyric_color";
    }

    public int getLyricColor() {
        return getInt(keyLyricColor(), 0xFFFFDB65);
    }

    public void setLyricColor(int lyricColor) {
        putInt(keyLyricColor(), lyricColor);
    }

    private String keyLyricTextSize() {
        return "preference_lyric_text_size";
    }

    public int getLyricTextSize() {
        return getInt(keyLyricTextSize(), 16);
    }

    public void setLyricTextSize(int lyricTextSize) {
        putInt(keyLyricTextSize(), lyricTextSize);
    }

    public boolean isHeadsetControlAllow() {
        return getBoolean(keyHeadsetControlAllow(), true);
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(keyHeadsetInPlay(), false);
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(keyHeadsetOutStop(), true);
    }

    private String keyHeadsetControlAllow() {
        return "preference_headset_control_allow";
    }

    private String keyHeadsetInPlay() {
        return "preference_headset_in_play";
    }

    private String keyHeadsetOutStop() {
        return "preference_headset_out_stop";
    }

    public boolean isReplaySong() {
        return getBoolean("preference_replay_song", false);
    }

    public void setFirstStart(boolean isFirst) {
        putBoolean(keyFirstStart(), isFirst);
    }

    public boolean isFirstStart() {
        return getBoolean(keyFirstStart(), true);
    }

    private String keyFirstStart() {
        return "preference_first_start";
    }

    public void setFirstSelectTheme(boolean isFirst) {
        putBoolean(keyFirstSelectTheme(), isFirst);
    }

    public boolean isFirstSelectTheme() {
        return getBoolean(keyFirstSelectTheme(), true);
    }

    private String keyFirstSelectTheme() {
        return "preference_first_select_theme";
    }

    private String keyThemeSelectDialogEnable() {
        return "preference_theme_select_dialog_enable";
    }

    public boolean isThemeSelectDialogEnable() {
        return getBoolean(keyThemeSelectDialogEnable(), true);
    }

    public void setThemeSelectDialogEnable(boolean enable) {
        putBoolean(keyThemeSelectDialogEnable(), enable);
    }

    private String keyIgnore60secondsMusic() {
        return "pref_ignore_60seconds_music";
    }

    public boolean isIgnore60secondsMusic() {
        return getBoolean(keyIgnore60secondsMusic(), false);
    }

    public void setIgnore60secondsMusic(boolean ignore) {
        putBoolean(keyIgnore60secondsMusic(), ignore);
    }

    private String keyExcludeMusicSize() {
        return "pref_exclude_music_size";
    }

    public int getExcludeMusicSize() {
        return getInt(keyExcludeMusicSize(), 51200);
    }

    public void setExcludeMusicSize(int size) {
        putInt(keyExcludeMusicSize(), size);
    }

    private String keyExcludeMusicDuration() {
        return "pref_exclude_music_duration";
    }

    public int getExcludeMusicDuration() {
        return getInt(keyExcludeMusicDuration(), 60 * 1000);
    }

    public void setExcludeMusicDuration(int duration) {
        putInt(keyExcludeMusicDuration(), duration);
    }

    private String keyIgnore50KMusic() {
        return "pref_ignore_50K_music";
    }

    public boolean isIgnore50KMusic() {
        return getBoolean(keyIgnore50KMusic(), true);
    }

    public void setIgnore50KMusic(boolean ignore) {
        putBoolean(keyIgnore50KMusic(), ignore);
    }

    private String keyIgnoreRington() {
        return "pref_ignore_rington";
    }

    public boolean isIgnoreRington() {
        return getBoolean(keyIgnoreRington(), false);
    }

    public void setIgnoreRington(boolean ignore) {
        putBoolean(keyIgnoreRington(), ignore);
    }

    private String keyPlaySpeed() {
        return "preference_play_speed";
    }

    public float getPlaySpeed() {
        return getFloat(keyPlaySpeed(), 1.0f);
    }

    public void setPlaySpeed(float speed) {
        putFloat(keyPlaySpeed(), speed);
    }

    private String keyPlayPitch() {
        return "preference_play_pitch";
    }

    public float getPlayPitch() {
        return getFloat(keyPlayPitch(), 1.0f);
    }

    public void setPlayPitch(float pitch) {
        putFloat(keyPlayPitch(), pitch);
    }

    /**
     * One key per guide page, e.g. page 2 gives "preference_gide_2"; each page reads true until
     * setGuide stores false.
     */
    private String keyGuide(int page) {
        return "preference_gide_" + page;
    }

    public boolean isGuide(int page) {
        return getBoolean(keyGuide(page), true);
    }

    public void setGuide(int page, boolean enable) {
        putBoolean(keyGuide(page), enable);
    }

    private String keyShortcutPermission() {
        return "preference_shortcut_permission";
    }

    public boolean isShortcutPermission() {
        return getBoolean(keyShortcutPermission(), true);
    }

    public void setShortcutPermission(boolean isPermit) {
        putBoolean(keyShortcutPermission(), isPermit);
    }

    private String keyPlaylistAddPosition() {
        return "preference_playlist_add_position";
    }

    public int getPlaylistAddPosition() {
        return getInt(keyPlaylistAddPosition(), 1);
    }

    public void setPlaylistAddPosition(int position) {
        putInt(keyPlaylistAddPosition(), position);
    }

    private String keyTimerAfterPlay() {
        return "preference_timer_after_play";
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(keyTimerAfterPlay(), false);
    }

    public void setTimerAfterPlay(boolean after) {
        putBoolean(keyTimerAfterPlay(), after);
    }

    private String keyAfterTimerOperation() {
        return "preference_after_timer_operation";
    }

    public int getAfterTimerOperation() {
        return getInt(keyAfterTimerOperation(), 1);
    }

    public void setAfterTimerOperation(int type) {
        putInt(keyAfterTimerOperation(), type);
    }

    private String keyMinClipDuration() {
        return "preference_min_clip_duration";
    }

    /**
     * Clips shorter than this many ms get the short-clip warning before they are saved.
     */
    public int getMinClipDuration() {
        return getInt(keyMinClipDuration(), 3000);
    }

    private String keyShowClipWarning() {
        return "preference_show_clip_warning";
    }

    public boolean isShowClipWarning() {
        return getBoolean(keyShowClipWarning(), true);
    }

    public void setShowClipWarning(boolean show) {
        putBoolean(keyShowClipWarning(), show);
    }

    private String keyLockScreen() {
        return "preference_lock_screen";
    }

    public boolean isLockScreen() {
        // The default comes from LocaleUtils.isLockScreenRestricted on each read, so an unset
        // value follows that result; once setLockScreen writes, the stored value is returned
        // instead.
        boolean defaultOn = !LocaleUtils.isLockScreenRestricted();
        return getBoolean(keyLockScreen(), defaultOn);
    }

    public void setLockScreen(boolean isLock) {
        putBoolean(keyLockScreen(), isLock);
    }

    private String keyLockTimeFormat() {
        return "preference_lock_time_format";
    }

    public int getLockTimeFormat() {
        return getInt(keyLockTimeFormat(), 2);
    }

    public void setLockTimeFormat(int type) {
        putInt(keyLockTimeFormat(), type);
    }

    private String keyLockPermission() {
        return "preference_lock_permission";
    }

    public boolean isLockPermission() {
        return getBoolean(keyLockPermission(), true);
    }

    public void setLockPermission(boolean isPermit) {
        putBoolean(keyLockPermission(), isPermit);
    }

    private String keyMaxPlaylistTime() {
        return "preference_max_playlist_time";
    }

    public long getMaxPlaylistTime() {
        // Returns 0 when nothing has been stored.
        return getLong(keyMaxPlaylistTime(), 0);
    }

    public void setMaxPlaylistTime(long maxPlaylistTime) {
        putLong(keyMaxPlaylistTime(), maxPlaylistTime);
    }

    private String keyDriveWarning() {
        return "preference_drive_warning";
    }

    public boolean isDriveWarning() {
        return getBoolean(keyDriveWarning(), true);
    }

    public void setDriveWarning(boolean show) {
        putBoolean(keyDriveWarning(), show);
    }

    public boolean isUseEnglish() {
        return getBoolean("preference_use_english", false);
    }

    private String keyMusicProgress() {
        return "preference_music_progress";
    }

    /**
     * Parses the "playMode&position" string written by setMusicProgress into the array {playMode,
     * position}. A missing value, or one that does not split into exactly two parts, yields {-1,
     * 0}. Example: "2&37" gives {2, 37}, and "2" gives {-1, 0}.
     */
    public int[] getMusicProgress() {
        String value = getString(keyMusicProgress(), null);
        int[] progress = new int[]{-1, 0};
        if (value != null) {
            // split takes a regex, but "&" has no special meaning there, so it splits on the
            // literal character.
            String[] parts = value.split("&");
            if (parts.length == 2) {
                progress[0] = Integer.parseInt(parts[0]);
                progress[1] = Integer.parseInt(parts[1]);
            }
        }
        return progress;
    }

    /**
     * Joins the two ints with "&" in the format getMusicProgress expects, e.g. (1, 250) stores
     * "1&250".
     */
    public void setMusicProgress(int playMode, int position) {
        putString(keyMusicProgress(), playMode + "&" + position);
    }

    public int getQueueForSearching() {
        // The default depends on the install stamp: a stamp above 536 gives 1, and any other
        // stamp, including the 100 fallback, gives 0. A stored value overrides both.
        return getInt("queue_for_searching", getInstallVersion() > 536 ? 1 : 0);
    }

    /**
     * Stores the id's sort style and reverse flag, as read now with the legacy fallbacks, under the
     * id's own keys.
     */
    public void migrateSortSettings(int id) {
        // Reading first resolves the legacy fallbacks, and writing then pins the result to the
        // per-id keys, so later changes to the legacy keys no longer affect this id. For a
        // positive id the reverse flag lands in the shared "pref_sort_reverse1" key.
        setSortStyle(id, getSortStyle(id));
        setSortReverse(id, isSortReverse(id));
    }

    private String keyBluetoothAutoStart() {
        return "preference_bluetooth_auto_start";
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(keyBluetoothAutoStart(), false);
    }

    private String keyBluetoothAutoStop() {
        return "preference_bluetooth_auto_stop";
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(keyBluetoothAutoStop(), true);
    }

    /**
     * One key per tab, e.g. tab 4 gives "preference_view_as4"; unset tabs read 0.
     */
    private String keyPlaylistViewAs(int tabId) {
        return "preference_view_as" + tabId;
    }

    public int getViewAs(int tabId) {
        return getInt(keyPlaylistViewAs(tabId), 0);
    }

    public void setViewAs(int tabId, int viewAs) {
        putInt(keyPlaylistViewAs(tabId), viewAs);
    }

    public boolean isShowDesktopLyrics() {
        return getBoolean(keyShowDesktopLyrics(), false);
    }

    public void setShowDesktopLyrics(boolean isShow) {
        putBoolean(keyShowDesktopLyrics(), isShow);
    }

    private String keyShowDesktopLyrics() {
        return "show_desktop_lyrics";
    }
}
