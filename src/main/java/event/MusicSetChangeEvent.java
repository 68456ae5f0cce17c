package event;

import com.prisario.music.entity.MusicSet;

/**
 * A set was renamed: the set as it was and as it is now.
 */
public class MusicSetChangeEvent {

    private final MusicSet oldSet;
    private final MusicSet newSet;

    public MusicSetChangeEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOldSet() {
        return oldSet;
    }

    public MusicSet getNewSet() {
        return newSet;
    }
}
