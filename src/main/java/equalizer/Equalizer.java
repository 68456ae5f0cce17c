package equalizer;

import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;

import java.util.concurrent.Callable;

import common.Logger;

/**
 * The sound effects on the player's audio session: the band equalizer, bass boost, virtualizer and
 * reverb (all on while the equalizer is on), the volume boost and, from Android 9, the left/right
 * balance. An effect that the device cannot create is left out; the others still work.
 */
public class Equalizer {

    /** The gain in millibels that a full volume boost adds. */
    private static final int MAX_BOOST = 1500;

    /**
     * Posted on MediaEventManager when the equalizer's on/off state or its preset changed. The
     * third and fourth flags (band levels, other effects changed) are not read by any listener, so
     * they are not kept.
     */
    public static class ChangeEvent {

        private final boolean enableChanged;
        private final boolean presetChanged;

        public ChangeEvent(boolean enableChanged, boolean presetChanged, boolean bandsChanged, boolean effectsChanged) {
            this.enableChanged = enableChanged;
            this.presetChanged = presetChanged;
        }

        public boolean isEnableChanged() {
            return enableChanged;
        }

        public boolean isPresetChanged() {
            return presetChanged;
        }
    }

    private android.media.audiofx.Equalizer bands;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb reverb;
    private LoudnessEnhancer loudness;
    private DynamicsProcessing balance;
    private EqualizerState.Preset preset;

    /**
     * The preset the bands were last set from.
     */
    public EqualizerState.Preset getPreset() {
        return preset;
    }

    /**
     * Creates the effects on the audio session, releasing those of an earlier session.
     */
    public void open(int audioSession) {
        release();
        bands = create(() -> new android.media.audiofx.Equalizer(0, audioSession));
        bassBoost = create(() -> new BassBoost(0, audioSession));
        virtualizer = create(() -> new Virtualizer(0, audioSession));
        reverb = create(() -> new PresetReverb(0, audioSession));
        loudness = create(() -> new LoudnessEnhancer(audioSession));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Two channels with only the input gains in use, so nothing but the balance changes.
            DynamicsProcessing.Config config = new DynamicsProcessing.Config.Builder(
                    DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 2, false, 0, false, 0, false, 0, false).build();
            balance = create(() -> new DynamicsProcessing(0, audioSession, config));
        }
    }

    public void release() {
        for (android.media.audiofx.AudioEffect effect : new android.media.audiofx.AudioEffect[]{bands, bassBoost, virtualizer, reverb, loudness, balance}) {
            if (effect != null) {
                effect.release();
            }
        }
        bands = null;
        bassBoost = null;
        virtualizer = null;
        reverb = null;
        loudness = null;
        balance = null;
    }

    /**
     * Sets every effect from the manager's settings: the device's bands take the levels of the
     * current preset sampled to their number.
     */
    public void apply(EqualizerManager manager) {
        preset = manager.getState().getPreset();
        boolean on = manager.isEnabled();
        if (bands != null) {
            set(() -> {
                int[] levels = manager.getState().getLevels(bands.getNumberOfBands());
                for (short band = 0; band < levels.length; band++) {
                    bands.setBandLevel(band, (short) levels[band]);
                }
                bands.setEnabled(on);
            });
        }
        if (bassBoost != null) {
            set(() -> {
                bassBoost.setStrength((short) (manager.getBass() * 1000));
                bassBoost.setEnabled(on && manager.getBass() > 0);
            });
        }
        if (virtualizer != null) {
            set(() -> {
                virtualizer.setStrength((short) (manager.getVirtualizer() * 1000));
                virtualizer.setEnabled(on && manager.getVirtualizer() > 0);
            });
        }
        if (reverb != null) {
            set(() -> {
                reverb.setPreset((short) manager.getReverb());
                reverb.setEnabled(on && manager.getReverb() > 0);
            });
        }
        if (loudness != null) {
            set(() -> {
                loudness.setTargetGain((int) (manager.getVolumeBoost() * MAX_BOOST));
                loudness.setEnabled(manager.isVolumeBoostEnabled());
            });
        }
        if (balance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            set(() -> {
                balance.setInputGainbyChannel(0, toDecibels(manager.getBalanceLeft()));
                balance.setInputGainbyChannel(1, toDecibels(manager.getBalanceRight()));
                balance.setEnabled(manager.isBalanceEnabled());
            });
        }
    }

    /**
     * The gain of a volume share 0..1 in dB; shares near 0 give -60 dB.
     */
    private static float toDecibels(float share) {
        return share < 0.001f ? -60f : (float) (20 * Math.log10(share));
    }

    /**
     * Creates an effect; null when the device refuses it.
     */
    private static <T> T create(Callable<T> factory) {
        try {
            return factory.call();
        } catch (Exception e) {
            Logger.error("Equalizer", e);
            return null;
        }
    }

    /**
     * Runs an effect change; a change the effect refuses is logged and skipped.
     */
    private static void set(Runnable change) {
        try {
            change.run();
        } catch (RuntimeException e) {
            Logger.error("Equalizer", e);
        }
    }
}
