package state;

import player.PlayerController;

/**
 * What the player holds, as a snapshot.
 */
public class PlayStateManager {

    private static final PlayStateManager INSTANCE = new PlayStateManager();

    /**
     * The track in the player.
     */
    public static class PlayState {

        private final int musicId;

        public PlayState(int musicId) {
            this.musicId = musicId;
        }

        /**
         * The current track's id, -1 when there is none.
         */
        public int getMusicId() {
            return musicId;
        }
    }

    public static PlayStateManager getInstance() {
        return INSTANCE;
    }

    public PlayState getState() {
        return new PlayState(PlayerController.getInstance().getCurrentMusic().getId());
    }
}
