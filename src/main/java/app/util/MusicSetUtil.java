/*
 * Helpers around MusicSet: factory methods that build built-in sets with fixed ids and a localized
 * name, text that joins a count with its plural resource string, checks that branch on set id, and
 * a JSON round trip between parseMusicSet and toJson. The count formatting reads resources through
 * the application held by AppContext.
 */
package app.util;

import android.content.Context;

import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

import java.io.File;

import data.CountInfo;
import common.AppContext;
import utils.IntParser;
import common.Logger;

import org.json.JSONObject;

public class MusicSetUtil {
    /**
     * Returns the count, a space, and the plural form for that count, e.g. 3 gives "3 " followed
     * by the plurals_album text for quantity 3.
     */
    private static String formatAlbumCount(int count) {
        return count + " " + AppContext.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_album, count);
    }

    public static String describeCount(CountInfo countInfo) {
        // Songs are shown when there is at
        // least one. Otherwise the folder count is shown, including 0.
        int count = countInfo.getSongCount();
        if (count > 0) {
            return formatSongCountText(count);
        }
        count = countInfo.getFolderCount();
        return count + " " + AppContext.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_folder_item, count);
    }

    public static MusicSet createMusicDirectorySet(Context context) {
        return new MusicSet(-16, context.getString(R.string.music_directory), 0);
    }

    public static MusicSet createFavoriteSet(Context context) {
        return new MusicSet(1, context.getString(R.string.my_favorite), 0);
    }

    public static MusicSet createHiddenFoldersSet(Context context) {
        return new MusicSet(-14, context.getString(R.string.hidden_folders), 0);
    }

    public static MusicSet createAllSongsSet(Context context) {
        return new MusicSet(-1, context.getString(R.string.songs), 0);
    }



    public static MusicSet createMostPlayedSet(Context context) {
        return new MusicSet(-11, context.getString(R.string.most_play), 0);
    }

    /**
     * Gives the same result as formatSongCountText.
     */
    public static String formatSongCount(int count) {
        return formatSongCountText(count);
    }

    public static String getMusicSetSubtitle(MusicSet musicSet) {
        String musicCount = formatSongCount(musicSet.getMusicCount());
        // Sets with id -4 get the album count and the song count joined by " · "; every other id
        // gets the song count alone.
        return musicSet.getId() == -4 ? formatAlbumCount(musicSet.getAlbumCount()) + " · " + musicCount : musicCount;
    }

    public static String getDisplayName(MusicSet musicSet) {
        // For id -6 the name holds a path and only its last segment is shown, e.g.
        // "/storage/Music/Rock" gives "Rock".
        if (musicSet.getId() == -6) {
            return new File(musicSet.getName()).getName();
        }
        return musicSet.getName();
    }

    public static MusicSet createRecentAddSet(Context context) {
        return new MusicSet(-3, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet createRecentPlaySet(Context context) {
        return new MusicSet(-2, context.getString(R.string.recent_play), 0);
    }

    public static String formatSongCountText(int count) {
        return count + " " + AppContext.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_song, count);
    }

    /**
     * True only for ids -5, -4 and -8.
     */
    public static boolean isSpecialSet(MusicSet musicSet) {
        return musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8;
    }

    public static boolean isDifferentPath(String queuePath, String nextPath) {
        // When IntParser.getLength reports 0 for queuePath, the paths differ only if nextPath has
        // a nonzero length. Otherwise plain string equality decides, so a null nextPath against a
        // non-empty queuePath counts as different.
        int queueLength = IntParser.getLength(queuePath);
        int nextLength = IntParser.getLength(nextPath);
        if (queueLength == 0) {
            return nextLength != 0;
        } else {
            return !queuePath.equals(nextPath);
        }
    }

    /**
     * Absent fields fall back to defaults: id 0, name "", album id 0, music and album counts 0,
     * and null description and net path. Malformed JSON is logged, and the method returns null.
     */
    public static MusicSet parseMusicSet(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            MusicSet musicSet = new MusicSet(json.optInt("id"));
            musicSet.setName(json.optString("name", ""));
            musicSet.setDescription(json.optString("des", null));
            musicSet.setAlbumId(json.optLong("album_id", 0));
            musicSet.setAlbumNetPath(json.optString("album_net_path", null));
            musicSet.setMusicCount(json.optInt("music_count", 0));
            musicSet.setAlbumCount(json.optInt("album_count", 0));
            return musicSet;
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
            return null;
        }
    }

    /**
     * Writes the keys that parseMusicSet reads. With org.json, put with a null value drops the
     * key, so a null description or net path is simply absent and parses back as null, while a
     * null name parses back as "". Returns null after logging if building the object fails.
     */
    public static String toJson(MusicSet set) {
        try {
            JSONObject data = new JSONObject();
            data.put("id", set.getId());
            data.put("name", set.getName());
            data.put("des", set.getDescription());
            data.put("album_id", set.getAlbumId());
            data.put("album_net_path", set.getAlbumNetPath());
            data.put("music_count", set.getMusicCount());
            data.put("album_count", set.getAlbumCount());
            return data.toString();
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
        }
        return null;
    }
}
