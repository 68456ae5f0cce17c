/*
 * Keeps the status-bar lyric settings in one shared LyricStyle, loaded from MusicPreferences once
 * when the singleton is built. Each setter changes that object in place, stores the value under
 * its sbar_lyric_ key, then posts the same style object through PlayerController. Callers that
 * hold the style from getLyricStyle therefore see later changes without asking again. Only the
 * default colour depends on outside state: it comes from the current theme whenever it is read.
 */
package lyric;

import android.view.Gravity;

import app.util.MusicPreferences;
import player.PlayerController;
import theme.ThemeManager;

/**
 * Keeps the status-bar lyric settings in the preferences. getLyricStyle gives one style object that
 * every setter updates, so it always shows the stored values.
 */
public class LyricSettingManager {

    /**
     * Defaults as fractions of their ranges: position at the start of each range, full width, half
     * font size and fully opaque.
     */
    private static final float DEFAULT_POSITION_X = 0f;
    private static final float DEFAULT_POSITION_Y = 0f;
    private static final float DEFAULT_WIDTH = 1f;
    private static final float DEFAULT_FONT_SIZE = 0.5f;
    private static final float DEFAULT_ALPHA = 1f;

    private static LyricSettingManager instance;

    private final MusicPreferences preferences = MusicPreferences.getInstance();
    /**
     * The only style instance, returned by getLyricStyle. Its fields are assigned in place and the
     * object is never replaced, so a reference held elsewhere stays current.
     */
    private final LyricStyle style = new LyricStyle();

    private LyricSettingManager() {
        style.enabled = preferences.getBoolean("sbar_lyric_enabled", false);
        style.clickable = preferences.getBoolean("sbar_lyric_clickable", false);
        // With nothing stored, the lyric sits at the start edge and is centred vertically.
        style.gravity = preferences.getInt("sbar_lyric_gravity", Gravity.START | Gravity.CENTER_VERTICAL);
        style.content = preferences.getInt("sbar_lyric_content", 0);
        style.positionX = preferences.getFloat("sbar_lyric_x", DEFAULT_POSITION_X);
        style.positionY = preferences.getFloat("sbar_lyric_y", DEFAULT_POSITION_Y);
        style.width = preferences.getFloat("sbar_lyric_width", DEFAULT_WIDTH);
        style.fontSize = preferences.getFloat("sbar_lyric_font_size", DEFAULT_FONT_SIZE);
        style.alpha = preferences.getFloat("sbar_lyric_alpha", DEFAULT_ALPHA);
        // defaultColor() is evaluated here on every construction, but the theme colour is used
        // only when no colour has been stored yet.
        style.color = preferences.getInt("sbar_lyric_color", defaultColor());
    }

    /**
     * Built lazily under the class lock, so concurrent first calls share one instance and read the
     * preferences only once.
     */
    public static synchronized LyricSettingManager getInstance() {
        if (instance == null) {
            instance = new LyricSettingManager();
        }
        return instance;
    }

    public LyricStyle getLyricStyle() {
        return style;
    }

    /**
     * Every setter keeps the same order: update the shared style, store the value, then notify.
     * Listeners that read the posted style therefore already see the new value.
     */
    public void setEnabled(boolean enabled) {
        style.enabled = enabled;
        preferences.putBoolean("sbar_lyric_enabled", enabled);
        notifyStyleChanged();
    }

    public void setClickable(boolean clickable) {
        style.clickable = clickable;
        preferences.putBoolean("sbar_lyric_clickable", clickable);
        notifyStyleChanged();
    }

    public void setGravity(int gravity) {
        style.gravity = gravity;
        preferences.putInt("sbar_lyric_gravity", gravity);
        notifyStyleChanged();
    }

    public void setContent(int content) {
        style.content = content;
        preferences.putInt("sbar_lyric_content", content);
        notifyStyleChanged();
    }

    public void setPositionX(float positionX) {
        style.positionX = positionX;
        preferences.putFloat("sbar_lyric_x", positionX);
        notifyStyleChanged();
    }

    public void setPositionY(float positionY) {
        style.positionY = positionY;
        preferences.putFloat("sbar_lyric_y", positionY);
        notifyStyleChanged();
    }

    public void setWidth(float width) {
        style.width = width;
        preferences.putFloat("sbar_lyric_width", width);
        notifyStyleChanged();
    }

    public void setFontSize(float fontSize) {
        style.fontSize = fontSize;
        preferences.putFloat("sbar_lyric_font_size", fontSize);
        notifyStyleChanged();
    }

    public void setAlpha(float alpha) {
        style.alpha = alpha;
        preferences.putFloat("sbar_lyric_alpha", alpha);
        notifyStyleChanged();
    }

    public void setColor(int color) {
        style.color = color;
        preferences.putInt("sbar_lyric_color", color);
        notifyStyleChanged();
    }

    /**
     * Puts position, width, font size, alpha and colour back to their defaults; the switches,
     * gravity and content stay.
     */
    public void reset() {
        // Each setter stores and notifies on its own, so a reset posts one event per restored
        // value, six in all, and listeners may see a half-reset style in between.
        setPositionX(DEFAULT_POSITION_X);
        setPositionY(DEFAULT_POSITION_Y);
        setWidth(DEFAULT_WIDTH);
        setFontSize(DEFAULT_FONT_SIZE);
        setAlpha(DEFAULT_ALPHA);
        // The colour goes back to the theme colour of this moment, which can differ from the one
        // used when the settings were first loaded.
        setColor(defaultColor());
    }

    /**
     * Tells the player's listeners, the status-bar lyric among them, of the change with the style as
     * the event.
     */
    private void notifyStyleChanged() {
        PlayerController.getInstance().postEvent(style);
    }

    /**
     * The theme's accent, the first colour of the settings' palette.
     */
    private static int defaultColor() {
        return ThemeManager.getInstance().getTheme().getThemeColor();
    }
}
