package event;

import com.prisario.music.entity.Music;

/**
 * A track's data changed, such as its length.
 */
public class MusicChangeEvent {

    private Music music;

    public Music getMusic() {
        return music;
    }
}
