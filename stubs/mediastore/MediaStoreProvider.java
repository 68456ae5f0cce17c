package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the device's media database (MediaStore), which has no provider on the Robolectric host: a
 * content provider for the authority "media" over an in-memory SQLite table of audio rows. It serves
 * MediaStore.Audio.Media queries, inserts, updates and deletes (content://media/VOLUME/audio/media[/ID]) with
 * the columns the program reads and writes. The host registers it and may fill it from a track list.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                        + " album TEXT, album_id INTEGER, genre TEXT, year INTEGER, track INTEGER, _data TEXT,"
                        + " _display_name TEXT, duration INTEGER, _size INTEGER, mime_type TEXT, date_added INTEGER,"
                        + " date_modified INTEGER, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Adds the tracks of a track list: one track a line, "title|artist|album|genre|m:ss|path"; empty lines and
     * lines starting with # are skipped. Tracks of one album share an album id.
     */
    public static void addTracks(Context context, File trackList) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(trackList))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|", -1);
                if (fields.length != 6) {
                    throw new IOException("Not title|artist|album|genre|m:ss|path: " + line);
                }
                String[] time = fields[4].trim().split(":");
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.TITLE, fields[0].trim());
                values.put(MediaStore.Audio.Media.ARTIST, fields[1].trim());
                values.put(MediaStore.Audio.Media.ALBUM, fields[2].trim());
                values.put(MediaStore.Audio.Media.GENRE, fields[3].trim());
                values.put(MediaStore.Audio.Media.DURATION,
                        (Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1])) * 1000);
                values.put(MediaStore.Audio.Media.DATA, fields[5].trim());
                context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query("audio", projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Inserts an audio row; the date, name, size and album id are filled in as the device would.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        String path = row.getAsString(MediaStore.Audio.Media.DATA);
        File file = path == null ? null : new File(path);
        if (!row.containsKey(MediaStore.Audio.Media.DATE_ADDED)) {
            row.put(MediaStore.Audio.Media.DATE_ADDED, now);
        }
        if (!row.containsKey(MediaStore.Audio.Media.DATE_MODIFIED)) {
            row.put(MediaStore.Audio.Media.DATE_MODIFIED, file != null && file.exists() ? file.lastModified() / 1000 : now);
        }
        if (!row.containsKey(MediaStore.Audio.Media.SIZE)) {
            row.put(MediaStore.Audio.Media.SIZE, file != null ? file.length() : 0);
        }
        if (!row.containsKey(MediaStore.Audio.Media.DISPLAY_NAME) && file != null) {
            row.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!row.containsKey(MediaStore.Audio.Media.ALBUM_ID)) {
            String album = row.getAsString(MediaStore.Audio.Media.ALBUM);
            long albumId = DatabaseUtils.longForQuery(db, "SELECT COALESCE((SELECT album_id FROM audio WHERE"
                    + " album = ?), (SELECT COALESCE(MAX(album_id), 0) + 1 FROM audio))",
                    new String[]{album == null ? "" : album});
            row.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        }
        long id = db.insert("audio", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return id == -1 ? null : ContentUris.withAppendedId(collection(uri), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update("audio", values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete("audio", where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? "vnd.android.cursor.item/audio" : "vnd.android.cursor.dir/audio";
    }

    private static boolean isItem(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() == 4 && "media".equals(segments.get(2));
    }

    private static Uri collection(Uri uri) {
        return isItem(uri) ? uri.buildUpon().path(uri.getPath().substring(0, uri.getPath().lastIndexOf('/'))).build() : uri;
    }

    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }
}
