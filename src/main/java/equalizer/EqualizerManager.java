package equalizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.MusicPreferences;
import eventbus.MediaEventManager;
import effect.EqualizerRefreshEvent;
import player.PlayerController;

/**
 * The sound effect settings and the effects that play them on the player's audio session. The
 * equalizer switch turns the bands, bass boost, virtualizer and reverb on or off together; the
 * volume boost and the balance have switches of their own. Strengths are shares 0..1. Settings are
 * kept in preferences: a setter with save set writes them at once, the balance setters leave it
 * to save().
 */
public class EqualizerManager {

    public static final int GROUP_VOLUME = 0;
    public static final int GROUP_EQUALIZER = 1;
    public static final int GROUP_BASS = 2;
    public static final int GROUP_VIRTUALIZER = 3;
    public static final int GROUP_REVERB = 4;

    private static EqualizerManager instance;

    private final MusicPreferences preferences = MusicPreferences.getInstance();
    private final Equalizer equalizer = new Equalizer();
    private final EqualizerState state = new EqualizerState();
    private boolean enabled;
    private float bass;
    private float virtualizer;
    private float volumeBoost;
    private boolean volumeBoostEnabled;
    private boolean balanceEnabled;
    private float balanceLeft;
    private float balanceRight;
    private int reverb;

    private EqualizerManager() {
        enabled = preferences.getBoolean("equalizer_enabled", false);
        bass = preferences.getFloat("equalizer_bass", 0f);
        virtualizer = preferences.getFloat("equalizer_virtualizer", 0f);
        volumeBoost = preferences.getFloat("equalizer_volume_boost", 0f);
        volumeBoostEnabled = preferences.getBoolean("equalizer_volume_boost_enabled", false);
        balanceEnabled = preferences.getBoolean("equalizer_balance_enabled", false);
        balanceLeft = preferences.getFloat("equalizer_balance_left", 1f);
        balanceRight = preferences.getFloat("equalizer_balance_right", 1f);
        reverb = preferences.getInt("equalizer_reverb", 0);
        // Before the player's session exists this only records the preset in use.
        equalizer.apply(this);
    }

    public static synchronized EqualizerManager getInstance() {
        if (instance == null) {
            instance = new EqualizerManager();
        }
        return instance;
    }

    /**
     * Puts the effects on the player's audio session (the playback service calls it when its
     * player is created).
     */
    public void attach(int audioSession) {
        equalizer.open(audioSession);
        applyEffects();
    }

    /**
     * Releases the effects when the player goes away.
     */
    public void detach() {
        equalizer.release();
    }

    void applyEffects() {
        equalizer.apply(this);
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public EqualizerState getState() {
        return state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Turns the equalizer on or off and tells the screens.
     */
    public void setEnabled(boolean enabled, boolean save) {
        this.enabled = enabled;
        changed(save);
        MediaEventManager.getInstance().post(new EqualizerState.Change(true, false, false, false));
        MediaEventManager.getInstance().post(new Equalizer.ChangeEvent(true, false, false, false));
    }

    public float getBass() {
        return bass;
    }

    public void setBass(float bass, boolean save) {
        this.bass = bass;
        changed(save);
    }

    public float getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(float virtualizer, boolean save) {
        this.virtualizer = virtualizer;
        changed(save);
    }

    public float getVolumeBoost() {
        return volumeBoost;
    }

    public void setVolumeBoost(float volumeBoost, boolean save) {
        this.volumeBoost = volumeBoost;
        changed(save);
    }

    public boolean isVolumeBoostEnabled() {
        return volumeBoostEnabled;
    }

    public void setVolumeBoostEnabled(boolean enabled, boolean save) {
        volumeBoostEnabled = enabled;
        changed(save);
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public void setBalanceEnabled(boolean enabled, boolean save) {
        balanceEnabled = enabled;
        changed(save);
    }

    /**
     * The left channel's volume share 0..1; 1 (the default) is full volume.
     */
    public float getBalanceLeft() {
        return balanceLeft;
    }

    public void setBalanceLeft(float left) {
        balanceLeft = left;
        changed(false);
    }

    public float getBalanceRight() {
        return balanceRight;
    }

    public void setBalanceRight(float right) {
        balanceRight = right;
        changed(false);
    }

    /**
     * The reverb, an index into R.array.equalizer_free_verb (0 = none).
     */
    public int getReverb() {
        return reverb;
    }

    public void setReverb(int reverb, boolean save) {
        this.reverb = reverb;
        changed(save);
    }

    /**
     * The groups of the effect group screen, GROUP_VOLUME to GROUP_REVERB.
     */
    public List<Integer> getGroups() {
        return new ArrayList<>(Arrays.asList(GROUP_VOLUME, GROUP_EQUALIZER, GROUP_BASS, GROUP_VIRTUALIZER, GROUP_REVERB));
    }

    /**
     * Writes every setting to preferences.
     */
    public void save() {
        preferences.putBoolean("equalizer_enabled", enabled);
        preferences.putFloat("equalizer_bass", bass);
        preferences.putFloat("equalizer_virtualizer", virtualizer);
        preferences.putFloat("equalizer_volume_boost", volumeBoost);
        preferences.putBoolean("equalizer_volume_boost_enabled", volumeBoostEnabled);
        preferences.putBoolean("equalizer_balance_enabled", balanceEnabled);
        preferences.putFloat("equalizer_balance_left", balanceLeft);
        preferences.putFloat("equalizer_balance_right", balanceRight);
        preferences.putInt("equalizer_reverb", reverb);
    }

    /**
     * Puts every effect back to its default (equalizer off, flat preset, no boost, balance or
     * reverb), saves, and tells the screens and the player's listeners.
     */
    public void reset() {
        enabled = false;
        bass = 0f;
        virtualizer = 0f;
        volumeBoost = 0f;
        volumeBoostEnabled = false;
        balanceEnabled = false;
        balanceLeft = 1f;
        balanceRight = 1f;
        reverb = 0;
        state.reset();
        changed(true);
        MediaEventManager.getInstance().post(new EqualizerState.Change(true, true, true, true));
        MediaEventManager.getInstance().post(new Equalizer.ChangeEvent(true, true, true, true));
        PlayerController.getInstance().postEvent(new EqualizerRefreshEvent());
    }

    /**
     * Chooses the band style (see EqualizerConfig) and spreads the levels over its bands; the
     * screens are not told, the caller redraws.
     */
    public void setStyle(int style) {
        EqualizerConfig.setStyle(style);
        state.onStyleChanged();
        applyEffects();
    }

    private void changed(boolean save) {
        applyEffects();
        if (save) {
            save();
        }
    }
}
