/*
 * Copies a song's id, title, artist, file path and lyric path at construction, so later changes to
 * the Music object do not reach it. Equality and hashing use only the two paths.
 */
package app.lyric;

import android.text.format.DateUtils;

import com.prisario.music.entity.Music;

import utils.IntParser;

public class LyricRequest {

    private int musicId;

    private String title;

    private String artist;

    private String musicPath;

    private String lyricPath;

    private int state;

    public LyricRequest(Music music) {
        this.musicId = music.getId();
        this.title = music.getTitle();
        this.artist = music.getArtist();
        this.musicPath = music.getPath();
        this.lyricPath = music.getLyricPath();
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public String getArtist() {
        return artist;
    }

    public int getMusicId() {
        return musicId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        LyricRequest that = (LyricRequest) obj;
        // Two requests for the same file and lyric path are equal even when their ids or titles
        // differ.
        return IntParser.isEqual(musicPath, that.musicPath) && IntParser.isEqual(lyricPath, that.lyricPath);
    }

    public boolean isLyricMissing() {
        return isNoLyricExpired(lyricPath);
    }

    /**
     * A null path counts as missing. A path starting with "NONE" counts as missing only when the
     * time parsed after those four characters is positive and more than an hour old, e.g. 90
     * minutes ago, but not 30 minutes ago. Any other path is not missing.
     */
    public boolean isNoLyricExpired(String path) {
        if (path != null) {
            if (path.startsWith("NONE")) {
                long time = LyricPathParser.parseLong(path, 4);
                return time > 0 && System.currentTimeMillis() - time > DateUtils.HOUR_IN_MILLIS;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same two paths as equals, so equal requests hash alike.
        int result = 31 + (musicPath == null ? 0 : musicPath.hashCode());
        return 31 * result + (lyricPath != null ? lyricPath.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "LyricRequest{musicId=" + musicId + ", musicTitle='" + title + '\''
                + ", musicArtist='" + artist + '\'' + ", musicPath='" + musicPath + '\''
                + ", lyricPath='" + lyricPath + '\'' + ", state=" + state + '}';
    }
}
