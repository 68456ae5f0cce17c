package event;

/**
 * Whether songs may be changed by swiping the player.
 */
public class SwipeEnabledEvent {

    private final boolean enabled;

    public SwipeEnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
