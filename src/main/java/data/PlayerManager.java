package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.MusicPreferences;
import common.AppContext;
import free.download.mp3.audio.music.R;

/**
 * The program's library database: the tracks read from the device's MediaStore, with what the program keeps of
 * its own (playlists and favourites, play history and counts, hidden folders, the recycle bin, lyric paths and
 * offsets, the saved play queue), and the player volume. Track ids are MediaStore ids. A track is in the library while its status is 1
 * (or it was restored from the recycle bin) and its folder is not hidden; status 0 with delete flag 0 puts it in
 * the recycle bin (set -15), and delete flag 2 marks a track whose file was deleted. Every list leaves out what is
 * not in the library, and is sorted by the set's sort keys in MusicPreferences. Calls may come from any thread.
 */
public class PlayerManager extends SQLiteOpenHelper {

    /**
     * Hears changes of the player volume.
     */
    public interface OnVolumeChangedListener {
        void onVolumeChanged();
    }

    private static final String LIBRARY = "(m.status = 1 OR m.delete_flag = 1)"
            + " AND m.folder NOT IN (SELECT path FROM hidden_folder)";
    private static final String BIN = "m.status = 0 AND m.delete_flag = 0";
    private static final String MUSIC_COLUMNS = "m.*, EXISTS(SELECT 1 FROM set_member f WHERE f.set_id = 1"
            + " AND f.music_id = m._id) AS favorite";

    private static PlayerManager instance;

    private final Context context;
    private final List<OnVolumeChangedListener> volumeListeners = new CopyOnWriteArrayList<>();
    private volatile float volume = 1f;

    private PlayerManager(Context context) {
        super(context, "music.db", null, 1);
        this.context = context;
    }

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager(AppContext.getInstance().getApplication());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE music (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, genre TEXT, year INTEGER, track INTEGER, path TEXT, folder TEXT,"
                + " duration INTEGER, size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " bitrate INTEGER DEFAULT -1, sample_rate INTEGER DEFAULT -1, lyric_path TEXT,"
                + " lrc_offset INTEGER DEFAULT 0, status INTEGER DEFAULT 1, time INTEGER DEFAULT 0,"
                + " delete_flag INTEGER DEFAULT 0, delete_time INTEGER DEFAULT 0, play_count INTEGER DEFAULT 0,"
                + " last_play_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE music_set (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, sort_index INTEGER,"
                + " date INTEGER, description TEXT, album_id INTEGER DEFAULT 0, album_net_path TEXT)");
        // The member order of playlists and favourites, and the stored order of other sets sorted by "sort".
        db.execSQL("CREATE TABLE set_member (set_id INTEGER, music_id INTEGER, sort INTEGER,"
                + " UNIQUE (set_id, music_id))");
        db.execSQL("CREATE TABLE hidden_folder (path TEXT PRIMARY KEY, time INTEGER)");
        db.execSQL("CREATE TABLE queue (position INTEGER PRIMARY KEY, music_id INTEGER)");
        // Favourites are the set with id 1, so user playlists start at 2.
        db.execSQL("INSERT INTO music_set (_id, name, sort_index, date) VALUES (1, '', 0, 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- the import

    /**
     * Reads the device's MediaStore audio into the library: new tracks are added, known ones get the MediaStore's
     * fields and keep the program's own, and tracks that MediaStore no longer has leave the library with their
     * playlist places. When the scan settings chose folders, only tracks inside them are read.
     */
    public void importMediaStore() {
        String scanFolders = MusicPreferences.getInstance().getString("scan_folders", "");
        List<String> folders = scanFolders.isEmpty() ? Collections.emptyList() : Arrays.asList(scanFolders.split("\n"));
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.GENRE, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED};
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null)) {
            db.execSQL("CREATE TEMP TABLE IF NOT EXISTS seen (_id INTEGER PRIMARY KEY)");
            db.execSQL("DELETE FROM seen");
            while (cursor != null && cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                long id = cursor.getLong(0);
                String path = cursor.getString(8);
                if (!isInFolders(path, folders)) {
                    continue;
                }
                values.put("title", cursor.getString(1));
                values.put("artist", cursor.getString(2));
                values.put("album", cursor.getString(3));
                values.put("album_id", cursor.getLong(4));
                values.put("genre", cursor.getString(5));
                values.put("year", cursor.getInt(6));
                values.put("track", cursor.getInt(7));
                values.put("path", path);
                values.put("folder", folderOf(path));
                values.put("duration", cursor.getInt(9));
                values.put("size", cursor.getLong(10));
                // MediaStore counts dates in seconds.
                values.put("date_added", cursor.getLong(11) * 1000);
                values.put("date_modified", cursor.getLong(12) * 1000);
                if (db.update("music", values, "_id = ?", new String[]{String.valueOf(id)}) == 0) {
                    values.put("_id", id);
                    db.insert("music", null, values);
                }
                db.execSQL("INSERT OR IGNORE INTO seen (_id) VALUES (?)", new Object[]{id});
            }
            db.execSQL("DELETE FROM music WHERE _id NOT IN (SELECT _id FROM seen)");
            db.execSQL("DELETE FROM set_member WHERE music_id NOT IN (SELECT _id FROM music)");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- tracks

    /**
     * The tracks of any kind of set, sorted by its sort keys; never null.
     */
    public ArrayList<Music> getMusicsOf(MusicSet set) {
        List<String> args = new ArrayList<>();
        String from = from(set, args);
        String order = order(set.getId(), args);
        return readMusics(getReadableDatabase().rawQuery("SELECT " + MUSIC_COLUMNS + from + order,
                args.toArray(new String[0])));
    }

    /**
     * How many tracks the set holds.
     */
    public int getSongCount(int setId) {
        MusicSet set = new MusicSet(setId);
        List<String> args = new ArrayList<>();
        return count("SELECT COUNT(*)" + from(set, args), args);
    }

    /**
     * The given tracks as the library has them now, in the given order; tracks it no longer has are left out.
     */
    public List<Music> loadMusics(List<Music> musics) {
        List<Music> result = new ArrayList<>();
        for (Music music : musics) {
            List<Music> found = readMusics(getReadableDatabase().rawQuery("SELECT " + MUSIC_COLUMNS
                    + " FROM music m WHERE m._id = ?", new String[]{String.valueOf(music.getId())}));
            result.addAll(found);
        }
        return result;
    }

    /**
     * Adds a track that the program wrote itself, such as an audio clip.
     *
     * @return its row id, or -1 when it could not be added
     */
    public long insertMusic(Music music) {
        ContentValues values = new ContentValues();
        if (music.getId() > 0) {
            values.put("_id", music.getId());
        }
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        values.put("album_id", music.getAlbumId());
        values.put("genre", music.getGenre());
        values.put("year", music.getYear());
        values.put("path", music.getPath());
        values.put("folder", folderOf(music.getPath()));
        values.put("duration", music.getDuration());
        values.put("size", music.getSize());
        values.put("date_added", System.currentTimeMillis());
        values.put("date_modified", music.getDateModified());
        return getWritableDatabase().insert("music", null, values);
    }

    /**
     * Writes back the track's tags and the program's own fields (status, recycle-bin flag and times, lyric,
     * audio info). The second argument is not read.
     */
    public void updateMusic(Music music, boolean notify) {
        ContentValues values = new ContentValues();
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        values.put("genre", music.getGenre());
        values.put("year", music.getYear());
        values.put("duration", music.getDuration());
        values.put("bitrate", music.getBitrate());
        values.put("sample_rate", music.getSampleRate());
        values.put("lyric_path", music.getLyricPath());
        values.put("lrc_offset", music.getLrcOffset());
        values.put("status", music.getStatus());
        values.put("time", music.getTime());
        values.put("delete_flag", music.getDeleteFlag());
        values.put("delete_time", music.getDeleteTime());
        getWritableDatabase().update("music", values, "_id = ?", new String[]{String.valueOf(music.getId())});
    }

    public void updateMusicList(List<Music> musics) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                updateMusic(music, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateLyricPath(int musicId, String path) {
        ContentValues values = new ContentValues();
        values.put("lyric_path", path);
        getWritableDatabase().update("music", values, "_id = ?", new String[]{String.valueOf(musicId)});
    }

    public void setLyricOffset(int musicId, int offset) {
        ContentValues values = new ContentValues();
        values.put("lrc_offset", offset);
        getWritableDatabase().update("music", values, "_id = ?", new String[]{String.valueOf(musicId)});
    }

    /**
     * Takes the track out of the library into the recycle bin, or puts it back.
     */
    public void setMusicHidden(Music music, boolean hidden) {
        music.setStatus(hidden ? 0 : 1);
        music.setTime(hidden ? System.currentTimeMillis() : 0);
        music.setDeleteFlag(0);
        updateMusic(music, false);
    }

    /**
     * Counts one more play of the track, now; recently played and most played follow these.
     */
    public void addPlayHistory(Music music) {
        getWritableDatabase().execSQL("UPDATE music SET play_count = play_count + 1, last_play_time = ?"
                + " WHERE _id = ?", new Object[]{System.currentTimeMillis(), music.getId()});
    }

    // ---------------------------------------------------------------- sets

    /**
     * Every artist (-4), album (-5), folder (-6), genre (-8) or hidden folder (-14) of the library with its track
     * count, sorted by the sort keys of that list.
     */
    public ArrayList<MusicSet> queryMusicSets(int type) {
        if (type == -14) {
            ArrayList<MusicSet> sets = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT h.path, (SELECT COUNT(*) FROM music m"
                    + " WHERE m.folder = h.path AND m.status = 1) FROM hidden_folder h ORDER BY h.path", null)) {
                while (cursor.moveToNext()) {
                    MusicSet set = new MusicSet(-14, cursor.getString(0), cursor.getInt(1));
                    sets.add(set);
                }
            }
            return sets;
        }
        return querySets(type, null, null);
    }

    /**
     * The albums of an artist.
     */
    public List<MusicSet> querySets(String artist) {
        return querySets(-5, "COALESCE(m.artist, '') = ?", artist == null ? "" : artist);
    }

    /**
     * The album (-5) or artist (-4) of that name with its counts, or null when the library has none.
     */
    public MusicSet getMusicSet(int type, String name) {
        List<MusicSet> sets = querySets(type, column(type) + " = ?", name == null ? "" : name);
        return sets.isEmpty() ? null : sets.get(0);
    }

    private static String column(int type) {
        switch (type) {
            case -4:
                return "COALESCE(m.artist, '')";
            case -5:
                return "COALESCE(m.album, '')";
            case -8:
                return "COALESCE(m.genre, '')";
            default:
                return "m.folder";
        }
    }

    private ArrayList<MusicSet> querySets(int type, String filter, String filterArg) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        String key;
        boolean reverse;
        switch (type) {
            case -4:
                key = preferences.getArtistSortStyle();
                reverse = preferences.isArtistSortReverse();
                break;
            case -5:
                key = preferences.getAlbumSortStyle();
                reverse = preferences.isAlbumSortReverse();
                break;
            case -8:
                key = preferences.getString("genre_sort", "genres");
                reverse = preferences.getBoolean("genre_sort_reverse", false);
                break;
            default:
                key = preferences.getFolderSortStyle();
                reverse = preferences.isFolderSortReverse();
                break;
        }
        String order;
        switch (key) {
            case "music_count":
            case "amount":
                order = "count DESC";
                break;
            case "album_count":
                order = "album_count DESC";
                break;
            case "year":
                order = "year";
                break;
            case "date":
                order = "date DESC";
                break;
            case "artist":
                order = "artist COLLATE NOCASE";
                break;
            default:
                order = "name COLLATE NOCASE";
                break;
        }
        String group = column(type);
        String sql = "SELECT " + group + " AS name, COUNT(*) AS count, COUNT(DISTINCT COALESCE(m.album, ''))"
                + " AS album_count, MAX(m.album_id), MIN(m.artist) AS artist, MAX(m.year) AS year,"
                + " MAX(m.date_added) AS date FROM music m WHERE " + LIBRARY
                + (filter == null ? "" : " AND " + filter) + " GROUP BY " + group
                + " ORDER BY " + reverse(order, reverse);
        ArrayList<MusicSet> sets = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql,
                filterArg == null ? null : new String[]{filterArg})) {
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(type, cursor.getString(0), cursor.getInt(1));
                set.setAlbumCount(cursor.getInt(2));
                set.setAlbumId(cursor.getLong(3));
                set.setDescription(cursor.getString(4));
                sets.add(set);
            }
        }
        return sets;
    }

    /**
     * The user playlists with their track counts, sorted by the playlist sort keys; with includeFavourite the
     * favourites (set 1) come first.
     */
    public List<MusicSet> getPlaylists(boolean includeFavourite) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        String order;
        switch (preferences.getString("playlist_sort", "default")) {
            case "name":
                order = "s.name COLLATE NOCASE";
                break;
            case "date":
                order = "s.date DESC";
                break;
            case "amount":
                order = "count DESC";
                break;
            default:
                order = "s.sort_index";
                break;
        }
        order = "s._id != 1, " + reverse(order, preferences.getBoolean("playlist_sort_reverse", false)) + ", s._id";
        List<MusicSet> sets = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT s._id, s.name, s.description, s.album_id,"
                + " s.album_net_path, s.sort_index, (SELECT COUNT(*) FROM set_member sm JOIN music m"
                + " ON m._id = sm.music_id WHERE sm.set_id = s._id AND " + LIBRARY + ") AS count"
                + " FROM music_set s WHERE s._id > ? ORDER BY " + order,
                new String[]{includeFavourite ? "0" : "1"})) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                MusicSet set = new MusicSet(id, id == 1 ? context.getString(R.string.my_favorite)
                        : cursor.getString(1), cursor.getInt(6));
                set.setDescription(cursor.getString(2));
                set.setAlbumId(cursor.getLong(3));
                set.setAlbumNetPath(cursor.getString(4));
                set.setSortIndex(cursor.getInt(5));
                sets.add(set);
            }
        }
        return sets;
    }

    /**
     * Fills in the track count and artwork album of a set.
     */
    public void refreshMusicSet(MusicSet set) {
        List<String> args = new ArrayList<>();
        String from = from(set, args);
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*), MAX(m.album_id)" + from,
                args.toArray(new String[0]))) {
            if (cursor.moveToFirst()) {
                set.setMusicCount(cursor.getInt(0));
                set.setAlbumId(cursor.getLong(1));
            }
        }
    }

    /**
     * Counts for the menu: -1 gives the tracks, other types the number of their sets (-5 albums, -4 artists).
     */
    public int getCount(int type) {
        return type == -1 ? getSongCount(-1) : queryMusicSets(type).size();
    }

    /**
     * Whether the set still has something to show: a playlist that exists, or a category with tracks.
     */
    public boolean containsMusicSet(MusicSet set) {
        int id = set.getId();
        if (id > 1) {
            return count("SELECT COUNT(*) FROM music_set WHERE _id = ?",
                    Collections.singletonList(String.valueOf(id))) > 0;
        }
        if (id == -4 || id == -5 || id == -6 || id == -8) {
            MusicSet copy = new MusicSet(id, set.getName(), 0);
            copy.setPath(set.getPath());
            refreshMusicSet(copy);
            return copy.getMusicCount() > 0;
        }
        return true;
    }

    /**
     * Whether a user playlist has this name.
     */
    public boolean isNameExist(String name) {
        return count("SELECT COUNT(*) FROM music_set WHERE _id > 1 AND name = ?",
                Collections.singletonList(name)) > 0;
    }

    /**
     * Makes a new, empty user playlist at the end of the list.
     */
    public MusicSet createSet(String name) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("date", System.currentTimeMillis());
        values.put("sort_index", count("SELECT COALESCE(MAX(sort_index), 0) + 1 FROM music_set",
                Collections.emptyList()));
        long id = db.insert("music_set", null, values);
        return new MusicSet((int) id, name, 0);
    }

    /**
     * Renames a user playlist, or an album, artist or genre in the tags of all its tracks.
     */
    public void renameSet(MusicSet set, String name) {
        ContentValues values = new ContentValues();
        int id = set.getId();
        if (id > 1) {
            values.put("name", name);
            getWritableDatabase().update("music_set", values, "_id = ?", new String[]{String.valueOf(id)});
        } else if (id == -4 || id == -5 || id == -8) {
            String column = id == -4 ? "artist" : id == -5 ? "album" : "genre";
            values.put(column, name);
            getWritableDatabase().update("music", values, "COALESCE(" + column + ", '') = ?",
                    new String[]{set.getName() == null ? "" : set.getName()});
        }
    }

    public void deletePlaylist(MusicSet set) {
        deletePlaylist(Collections.singletonList(set));
    }

    /**
     * Deletes user playlists with their track places; other sets are left alone.
     */
    public void deletePlaylist(List<MusicSet> sets) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                if (set.getId() > 1) {
                    String[] id = {String.valueOf(set.getId())};
                    db.delete("music_set", "_id = ?", id);
                    db.delete("set_member", "set_id = ?", id);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Appends the tracks to a playlist or the favourites, skipping those it already holds.
     *
     * @return false when it held them all
     */
    public boolean addMusicsToSet(List<Music> musics, MusicSet set) {
        SQLiteDatabase db = getWritableDatabase();
        String[] id = {String.valueOf(set.getId())};
        boolean added = false;
        db.beginTransaction();
        try {
            int sort = count("SELECT COALESCE(MAX(sort), 0) FROM set_member WHERE set_id = ?", Arrays.asList(id));
            for (Music music : musics) {
                ContentValues values = new ContentValues();
                values.put("set_id", set.getId());
                values.put("music_id", music.getId());
                values.put("sort", ++sort);
                added |= db.insertWithOnConflict("set_member", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /**
     * Takes the tracks out of a playlist or the favourites, or out of recently played (-2) or most played (-11) by
     * forgetting their plays.
     */
    public void removeMusicsFromSet(List<Music> musics, MusicSet set) {
        for (Music music : musics) {
            String[] ids = {String.valueOf(music.getId())};
            if (set.getId() == -2) {
                getWritableDatabase().execSQL("UPDATE music SET last_play_time = 0 WHERE _id = ?", ids);
            } else if (set.getId() == -11) {
                getWritableDatabase().execSQL("UPDATE music SET play_count = 0 WHERE _id = ?", ids);
            } else {
                getWritableDatabase().delete("set_member", "set_id = ? AND music_id = ?",
                        new String[]{String.valueOf(set.getId()), String.valueOf(music.getId())});
            }
        }
    }

    /**
     * Appends the tracks to each of the sets.
     *
     * @return false when every set held them all
     */
    public boolean addMusicsToSets(List<Music> musics, List<MusicSet> sets) {
        boolean added = false;
        for (MusicSet set : sets) {
            added |= addMusicsToSet(musics, set);
        }
        return added;
    }

    /**
     * Stores the order of the set's tracks as the list gives it, and sorts the set by that order ("sort") from
     * now on.
     */
    public void saveOrder(List<Music> musics, int setId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < musics.size(); i++) {
                db.execSQL("INSERT OR REPLACE INTO set_member (set_id, music_id, sort) VALUES (?, ?, ?)",
                        new Object[]{setId, musics.get(i).getId(), i + 1});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        MusicPreferences.getInstance().setSortStyle(setId, "sort");
    }

    /**
     * Stores a random order for the set: its members for a playlist or the favourites, every track of the library
     * for other sets.
     *
     * @return false when there is nothing to shuffle
     */
    public boolean shuffleSet(int setId) {
        List<Music> musics = getMusicsOf(new MusicSet(setId > 0 ? setId : -1));
        if (musics.isEmpty()) {
            return false;
        }
        Collections.shuffle(musics);
        saveOrder(musics, setId);
        return true;
    }

    /**
     * Stores each playlist's place on the playlist screen.
     */
    public void updatePlaylistSort(List<MusicSet> sets) {
        for (MusicSet set : sets) {
            ContentValues values = new ContentValues();
            values.put("sort_index", set.getSortIndex());
            getWritableDatabase().update("music_set", values, "_id = ?", new String[]{String.valueOf(set.getId())});
        }
    }

    /**
     * Hides the folder of the set from the library, or shows it again.
     */
    public void hideFolder(MusicSet set, boolean hide) {
        String path = set.getPath() != null ? set.getPath() : set.getName();
        if (hide) {
            getWritableDatabase().execSQL("INSERT OR IGNORE INTO hidden_folder (path, time) VALUES (?, ?)",
                    new Object[]{path, System.currentTimeMillis()});
        } else {
            getWritableDatabase().delete("hidden_folder", "path = ?", new String[]{path});
        }
    }

    // ---------------------------------------------------------------- the play queue

    /**
     * Keeps the play queue for the next start.
     */
    public void saveQueue(List<Music> musics) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("queue", null, null);
            for (int i = 0; i < musics.size(); i++) {
                db.execSQL("INSERT INTO queue (position, music_id) VALUES (?, ?)", new Object[]{i, musics.get(i).getId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The saved play queue, without the tracks that have left the library.
     */
    public List<Music> loadQueue() {
        return readMusics(getReadableDatabase().rawQuery("SELECT " + MUSIC_COLUMNS + " FROM queue q"
                + " JOIN music m ON m._id = q.music_id WHERE " + LIBRARY + " ORDER BY q.position", null));
    }

    /**
     * The track at this place of the saved play queue; -1 gives the saved current track. A place that the
     * queue does not have gives the empty placeholder.
     */
    public Music getMusicAt(int index) {
        List<Music> queue = loadQueue();
        int place = index == -1 ? MusicPreferences.getInstance().getMusicProgress()[0] : index;
        return place >= 0 && place < queue.size() ? queue.get(place) : Music.createEmpty();
    }

    // ---------------------------------------------------------------- volume

    /**
     * The player volume, 0 to 1.
     */
    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        for (OnVolumeChangedListener listener : volumeListeners) {
            listener.onVolumeChanged();
        }
    }

    public void addListener(OnVolumeChangedListener listener) {
        volumeListeners.add(listener);
    }

    public void removeListener(OnVolumeChangedListener listener) {
        volumeListeners.remove(listener);
    }

    // ---------------------------------------------------------------- queries

    /**
     * The FROM and WHERE part that selects the tracks of the set; its arguments go into args.
     */
    private static String from(MusicSet set, List<String> args) {
        int id = set.getId();
        String join = "";
        String where;
        switch (id) {
            case -2:
                where = LIBRARY + " AND m.last_play_time > 0";
                break;
            case -11:
                where = LIBRARY + " AND m.play_count > 0";
                break;
            case -4:
            case -5:
            case -8:
                where = LIBRARY + " AND " + column(id) + " = ?";
                args.add(set.getName() == null ? "" : set.getName());
                break;
            case -6:
            case -14:
                where = (id == -6 ? LIBRARY : "m.status = 1") + " AND m.folder = ?";
                args.add(set.getPath() != null ? set.getPath() : set.getName());
                break;
            case -15:
                where = BIN;
                break;
            default:
                if (id >= 1) {
                    join = " JOIN set_member s ON s.music_id = m._id AND s.set_id = ?";
                    args.add(String.valueOf(id));
                }
                where = LIBRARY;
                break;
        }
        return " FROM music m" + join + " WHERE " + where;
    }

    /**
     * The ORDER BY part for the set's sort keys; a stored order ("sort") joins its arguments to args.
     */
    private static String order(int id, List<String> args) {
        if (id == -2) {
            return " ORDER BY m.last_play_time DESC";
        } else if (id == -11) {
            return " ORDER BY m.play_count DESC, m.last_play_time DESC";
        } else if (id == -15) {
            return " ORDER BY m.time DESC";
        }
        MusicPreferences preferences = MusicPreferences.getInstance();
        String order;
        switch (preferences.getSortStyle(id)) {
            case "track":
                order = "m.track, m.title COLLATE NOCASE";
                break;
            case "year":
                order = "m.year";
                break;
            case "artist":
                order = "m.artist COLLATE NOCASE";
                break;
            case "album":
                order = "m.album COLLATE NOCASE, m.track";
                break;
            case "folder_path":
                order = "m.path";
                break;
            case "date":
                order = "m.date_added DESC";
                break;
            case "size":
                order = "m.size";
                break;
            case "sort":
                if (id >= 1) {
                    order = "s.sort";
                } else {
                    args.add(String.valueOf(id));
                    return " ORDER BY (SELECT o.sort FROM set_member o WHERE o.set_id = ? AND o.music_id = m._id)"
                            + (preferences.isSortReverse(id) ? " DESC" : "");
                }
                break;
            default:
                order = "m.title COLLATE NOCASE";
                break;
        }
        return " ORDER BY " + reverse(order, preferences.isSortReverse(id)) + ", m._id";
    }

    /**
     * Turns each term of an ORDER BY list the other way when reverse is set.
     */
    private static String reverse(String order, boolean reverse) {
        if (!reverse) {
            return order;
        }
        StringBuilder result = new StringBuilder();
        for (String term : order.split(", ")) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(term.endsWith(" DESC") ? term.substring(0, term.length() - 5) : term + " DESC");
        }
        return result.toString();
    }

    /**
     * Whether the file lies in one of the folders or below it; any file does when there are none.
     */
    private static boolean isInFolders(String path, List<String> folders) {
        for (String folder : folders) {
            if (path != null && path.startsWith(folder.endsWith("/") ? folder : folder + "/")) {
                return true;
            }
        }
        return folders.isEmpty();
    }

    /**
     * The folder of a track file, "" when the path has none.
     */
    private static String folderOf(String path) {
        String folder = path == null ? null : new File(path).getParent();
        return folder == null ? "" : folder;
    }

    private int count(String sql, List<String> args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private static ArrayList<Music> readMusics(Cursor cursor) {
        ArrayList<Music> musics = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                music.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                music.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
                music.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow("album")));
                music.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow("album_id")));
                music.setGenre(cursor.getString(cursor.getColumnIndexOrThrow("genre")));
                music.setYear(cursor.getInt(cursor.getColumnIndexOrThrow("year")));
                music.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                music.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
                music.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                music.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow("date_added")));
                music.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow("date_modified")));
                music.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
                music.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow("sample_rate")));
                music.setLyricPath(cursor.getString(cursor.getColumnIndexOrThrow("lyric_path")));
                music.setLrcOffset(cursor.getInt(cursor.getColumnIndexOrThrow("lrc_offset")));
                music.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                music.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                music.setDeleteFlag(cursor.getInt(cursor.getColumnIndexOrThrow("delete_flag")));
                music.setDeleteTime(cursor.getLong(cursor.getColumnIndexOrThrow("delete_time")));
                music.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow("favorite")));
                musics.add(music);
            }
        } finally {
            cursor.close();
        }
        return musics;
    }
}
