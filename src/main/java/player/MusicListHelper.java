package player;

/**
 * Changes made to the player's copies of tracks.
 */
public class MusicListHelper {

    /**
     * Changes one track if it should be changed.
     */
    public interface Updater<T> {

        /**
         * @return whether the track was changed
         */
        boolean update(T music, int id);
    }

    /**
     * Copies fields from a changed track into a copy of it.
     */
    public interface Copier<T> {
        void copy(T target, T source);
    }
}
