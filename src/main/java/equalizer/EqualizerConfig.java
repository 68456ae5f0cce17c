package equalizer;

import app.util.MusicPreferences;

/**
 * The equalizer screen's band layout and level scale. A style is a set of band frequencies: 0
 * shows 5 bands, 1 shows 10. Levels are in millibels from MIN_LEVEL to MAX_LEVEL.
 */
public class EqualizerConfig {

    public static final int MIN_LEVEL = -1500;
    public static final int MAX_LEVEL = 1500;

    private static final int[][] FREQUENCIES = {
            {60, 230, 910, 3600, 14000},
            {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000}};

    /**
     * The level at a share 0..1 of the scale: 0 gives MIN_LEVEL, 0.5 gives 0, 1 gives MAX_LEVEL.
     */
    public static int toLevel(float fraction) {
        return Math.round(MIN_LEVEL + fraction * (MAX_LEVEL - MIN_LEVEL));
    }

    /**
     * The share 0..1 of the scale that a level stands at; the reverse of toLevel.
     */
    public static float toFraction(int level) {
        return (float) (level - MIN_LEVEL) / (MAX_LEVEL - MIN_LEVEL);
    }

    /**
     * The chosen style, 0 (the default) or 1.
     */
    public static int getStyle() {
        return MusicPreferences.getInstance().getInt("equalizer_style", 0);
    }

    public static void setStyle(int style) {
        MusicPreferences.getInstance().putInt("equalizer_style", style);
    }

    /**
     * The centre frequencies in Hz of the style's bands, low to high.
     */
    public static int[] getFrequencies(int style) {
        return FREQUENCIES[style];
    }
}
