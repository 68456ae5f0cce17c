package util;

import android.media.audiofx.AudioEffect;

/**
 * Tells which optional features the device offers.
 */
public class FeatureChecker {

    /** The device has an audio equalizer effect, so the band layout can be chosen. */
    public static final int EQUALIZER = 1;

    /**
     * True when the device offers the feature; false for an unknown one.
     */
    public static boolean isSupported(int feature) {
        // queryEffects gives null when the device cannot list its effects.
        AudioEffect.Descriptor[] descriptors = feature == EQUALIZER ? AudioEffect.queryEffects() : null;
        if (descriptors != null) {
            for (AudioEffect.Descriptor descriptor : descriptors) {
                if (AudioEffect.EFFECT_TYPE_EQUALIZER.equals(descriptor.type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
