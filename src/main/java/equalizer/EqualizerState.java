package equalizer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.util.MusicPreferences;
import eventbus.MediaEventManager;
import free.download.mp3.audio.music.R;

/**
 * The equalizer's presets and the current band levels, one per band of the chosen style. The
 * presets are the built-in ones, those the user saved, and "Custom", which holds the levels the
 * user set by hand. The choice, the custom levels and the user's presets are kept in preferences.
 */
public class EqualizerState {

    private static final String KEY_PRESET = "equalizer_preset";
    private static final String KEY_CUSTOM = "equalizer_custom";
    private static final String KEY_USER_PRESETS = "equalizer_user_presets";
    private static final String USER_KEY = "user:";

    /** The built-in curves in millibels, in the order of R.array.equalizer_presets. */
    private static final int[][] BUILT_IN = {
            {0, 0, 0, 0, 0}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {300, 0, 0, 200, -100},
            {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

    /**
     * Posted on MediaEventManager for the equalizer screen: the on/off state, the preset name and
     * the band levels to show changed. The third flag (other effects changed) is not read, so it
     * is not kept.
     */
    public static class Change {

        private final boolean selectChanged;
        private final boolean textChanged;
        private final boolean listChanged;

        public Change(boolean selectChanged, boolean textChanged, boolean effectsChanged, boolean listChanged) {
            this.selectChanged = selectChanged;
            this.textChanged = textChanged;
            this.listChanged = listChanged;
        }

        public boolean isSelectChanged() {
            return selectChanged;
        }

        public boolean isTextChanged() {
            return textChanged;
        }

        public boolean isListChanged() {
            return listChanged;
        }
    }

    /**
     * A named band curve: a built-in one (its name from R.array.equalizer_presets) or one the user
     * saved under a name.
     */
    public static class Preset {

        private final int builtIn;
        private final String name;
        private int[] levels;

        Preset(int builtIn, String name, int[] levels) {
            this.builtIn = builtIn;
            this.name = name;
            this.levels = levels;
        }

        public String getName(Context context) {
            return name != null ? name : context.getResources().getStringArray(R.array.equalizer_presets)[builtIn];
        }

        /**
         * True for a preset the user saved; only those can be deleted.
         */
        public boolean isUserPreset() {
            return name != null;
        }

        private String getKey() {
            return name != null ? USER_KEY + name : String.valueOf(builtIn);
        }
    }

    private final MusicPreferences preferences = MusicPreferences.getInstance();
    private final List<Preset> presets = new ArrayList<>();
    private final Preset custom;
    private Preset preset;
    private int[] bands;

    EqualizerState() {
        for (int i = 0; i < BUILT_IN.length; i++) {
            presets.add(new Preset(i, null, BUILT_IN[i]));
        }
        for (String entry : preferences.getString(KEY_USER_PRESETS, "").split("\n")) {
            int split = entry.lastIndexOf('=');
            if (split > 0) {
                presets.add(new Preset(-1, entry.substring(0, split), parseLevels(entry.substring(split + 1))));
            }
        }
        custom = new Preset(BUILT_IN.length, null, parseLevels(preferences.getString(KEY_CUSTOM, "0,0,0,0,0")));
        presets.add(custom);
        String key = preferences.getString(KEY_PRESET, "0");
        preset = presets.get(0);
        for (Preset p : presets) {
            if (p.getKey().equals(key)) {
                preset = p;
            }
        }
        bands = sample(preset.levels, EqualizerConfig.getFrequencies(EqualizerConfig.getStyle()).length);
    }

    public Preset getPreset() {
        return preset;
    }

    /**
     * The built-in presets, then the user's, then Custom.
     */
    public List<Preset> getPresets() {
        return presets;
    }

    /**
     * The level of a band in millibels.
     */
    public int getBand(int index) {
        return bands[index];
    }

    /**
     * The current levels spread over count bands (the device's bands): each takes the level of
     * the band at the same share of the range.
     */
    public int[] getLevels(int count) {
        return sample(bands, count);
    }

    /**
     * Shapes the sound with the preset's curve and tells the screens.
     */
    public void setPreset(Preset preset) {
        this.preset = preset;
        bands = sample(preset.levels, bands.length);
        save();
        EqualizerManager.getInstance().applyEffects();
        MediaEventManager.getInstance().post(new Change(false, true, false, true));
        MediaEventManager.getInstance().post(new Equalizer.ChangeEvent(false, true, true, false));
    }

    /**
     * Sets one band by hand: the levels become the Custom preset, and a switch to Custom is told
     * to the screens.
     */
    public void setBand(int index, int level) {
        boolean switched = preset != custom;
        preset = custom;
        bands[index] = level;
        custom.levels = bands.clone();
        save();
        EqualizerManager.getInstance().applyEffects();
        if (switched) {
            MediaEventManager.getInstance().post(new Change(false, true, false, false));
            MediaEventManager.getInstance().post(new Equalizer.ChangeEvent(false, true, false, false));
        }
    }

    /**
     * Saves the current levels as a user preset under the name and makes it current.
     */
    public void addPreset(String name) {
        Preset added = new Preset(-1, name, bands.clone());
        presets.add(presets.size() - 1, added);
        saveUserPresets();
        setPreset(added);
    }

    /**
     * Deletes a user preset. When it is the current one, its levels stay on as Custom.
     */
    public void removePreset(Preset removed) {
        presets.remove(removed);
        saveUserPresets();
        if (removed == preset) {
            custom.levels = bands.clone();
            setPreset(custom);
        }
    }

    /**
     * True when a preset has the name (letter case ignored).
     */
    public boolean hasPreset(Context context, String name) {
        for (Preset p : presets) {
            if (p.getName(context).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spreads the levels over the band count of the newly chosen style.
     */
    void onStyleChanged() {
        bands = sample(bands, EqualizerConfig.getFrequencies(EqualizerConfig.getStyle()).length);
        if (preset == custom) {
            custom.levels = bands.clone();
        }
        save();
    }

    /**
     * Back to the first built-in preset (flat) with a flat Custom curve.
     */
    void reset() {
        custom.levels = new int[bands.length];
        preset = presets.get(0);
        bands = sample(preset.levels, bands.length);
        save();
    }

    private void save() {
        preferences.putString(KEY_PRESET, preset.getKey());
        preferences.putString(KEY_CUSTOM, joinLevels(custom.levels));
    }

    private void saveUserPresets() {
        StringBuilder text = new StringBuilder();
        for (Preset p : presets) {
            if (p.isUserPreset()) {
                text.append(p.name).append('=').append(joinLevels(p.levels)).append('\n');
            }
        }
        preferences.putString(KEY_USER_PRESETS, text.toString());
    }

    private static int[] sample(int[] levels, int count) {
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = levels[i * levels.length / count];
        }
        return result;
    }

    private static int[] parseLevels(String text) {
        String[] parts = text.split(",");
        int[] levels = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            levels[i] = Integer.parseInt(parts[i]);
        }
        return levels;
    }

    private static String joinLevels(int[] levels) {
        StringBuilder text = new StringBuilder();
        for (int level : levels) {
            text.append(text.length() == 0 ? "" : ",").append(level);
        }
        return text.toString();
    }
}
