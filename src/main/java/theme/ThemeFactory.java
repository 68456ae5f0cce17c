package theme;

/**
 * Makes, stores and restores the current theme for ThemeManager.
 */
public interface ThemeFactory {

    /**
     * The handler that styles every tag a screen's own handler leaves alone.
     */
    ThemeTagHandler getTagHandler();

    /**
     * Makes the theme current, stores it and tells the listeners.
     */
    void setTheme(Theme theme);

    /**
     * The current theme, restored from storage on first use.
     */
    Theme getTheme();
}
