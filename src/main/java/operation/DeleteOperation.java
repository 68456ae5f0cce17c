package operation;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

/**
 * What a CommonDialog acts on: a list of tracks and a set, either of which may be missing. Every
 * setter returns this, so the calls can be chained.
 */
public class DeleteOperation {

    private List<Music> musicList = new ArrayList<>();
    private MusicSet musicSet;

    /**
     * Adds one track to the list.
     */
    public DeleteOperation withMusic(Music music) {
        musicList.add(music);
        return this;
    }

    /**
     * Replaces the list of tracks; null leaves it empty.
     */
    public DeleteOperation setMusicList(List<Music> musics) {
        musicList = musics == null ? new ArrayList<>() : musics;
        return this;
    }

    public DeleteOperation setMusicSet(MusicSet set) {
        musicSet = set;
        return this;
    }

    /**
     * The tracks, never null.
     */
    public List<Music> getMusicList() {
        return musicList;
    }

    /**
     * The set, or null when none was given.
     */
    public MusicSet getMusicSet() {
        return musicSet;
    }
}
