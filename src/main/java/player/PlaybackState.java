package player;

import java.util.Locale;

/**
 * Playback speed and pitch as the tempo bars show them: a fraction of the bar from 0 to 1, where 0.5 is the
 * neutral middle (speed 1x, pitch unchanged). Speed runs from 0.5x to 2x, pitch from 12 semitones down to 12 up.
 */
public class PlaybackState {

    /**
     * The speed and pitch, as bar fractions, and which of them changed.
     */
    public static class TempoInfo {

        private final float speedProgress;
        private final float pitchProgress;
        private final boolean speedChanged;
        private final boolean pitchChanged;

        public TempoInfo(float speedProgress, float pitchProgress, boolean speedChanged, boolean pitchChanged) {
            this.speedProgress = speedProgress;
            this.pitchProgress = pitchProgress;
            this.speedChanged = speedChanged;
            this.pitchChanged = pitchChanged;
        }

        public float getSpeedProgress() {
            return speedProgress;
        }

        public float getPitchProgress() {
            return pitchProgress;
        }

        public boolean isSpeedChanged() {
            return speedChanged;
        }

        public boolean isPitchChanged() {
            return pitchChanged;
        }
    }

    /**
     * A bar fraction as speed: 0 gives 0.5x, 0.5 gives 1x, 0.75 gives 1.5x and 1 gives 2x.
     */
    public static float progressToSpeed(float progress) {
        return progress < 0.5f ? 0.5f + progress : 1f + (progress - 0.5f) * 2f;
    }

    public static float speedToProgress(float speed) {
        return speed < 1f ? speed - 0.5f : 0.5f + (speed - 1f) / 2f;
    }

    /**
     * A bar fraction as the pitch factor of its whole semitone, from 12 down (0.5) to 12 up (2).
     */
    public static float progressToPitch(float progress) {
        return (float) Math.pow(2, semitones(progress) / 12.0);
    }

    public static float pitchToProgress(float pitch) {
        return (float) (12 * Math.log(pitch) / Math.log(2)) / 24f + 0.5f;
    }

    private static int semitones(float progress) {
        return Math.round((progress - 0.5f) * 24);
    }

    /**
     * The speed of a bar fraction as text, such as "1.5".
     */
    public static String formatSpeed(float progress) {
        return String.format(Locale.US, "%.2f", progressToSpeed(progress)).replaceAll("0$", "");
    }

    /**
     * The semitones of a bar fraction as text: "+3", "0" or "-2".
     */
    public static String formatPitch(float progress) {
        int semitones = semitones(progress);
        return semitones > 0 ? "+" + semitones : String.valueOf(semitones);
    }

    /**
     * The player's speed and pitch now, both marked as changed.
     */
    public static TempoInfo getTempoInfo() {
        PlayerController controller = PlayerController.getInstance();
        return new TempoInfo(speedToProgress(controller.getSpeed()), pitchToProgress(controller.getPitch()), true, true);
    }
}
