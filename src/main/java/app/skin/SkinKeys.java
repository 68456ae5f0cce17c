package app.skin;

/**
 * Kinds of themed decoration that ThemeManager installs on a view.
 */
public class SkinKeys {

    /**
     * A line of the theme's divider colour between the rows of a list.
     */
    public static final int DIVIDER = 1;
}
