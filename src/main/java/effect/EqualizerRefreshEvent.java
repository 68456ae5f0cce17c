package effect;

/**
 * The equalizer changed, so what shows its state is redrawn.
 */
public class EqualizerRefreshEvent {
}
