/*
 * Event carrying one PlayStateManager.PlayState value, fixed when the event is built, for
 * subscribers that react to play state changes.
 */
package event;

import state.PlayStateManager;

/**
 * The play state changed.
 */
public class PlayStateEvent {

    private final PlayStateManager.PlayState state;

    public PlayStateEvent(PlayStateManager.PlayState state) {
        this.state = state;
    }

    public PlayStateManager.PlayState getState() {
        return state;
    }
}
