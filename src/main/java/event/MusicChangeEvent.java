package event;

import com.prisario.music.entity.Music;

/**
 * A track's data changed, such as its length.
 */
public class MusicChangeEvent {

    private final Music music;

    public MusicChangeEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
