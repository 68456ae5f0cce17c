package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the device's media database (MediaStore), which has no provider on the Robolectric host: a
 * content provider for the authority "media" over in-memory SQLite tables. It serves MediaStore.Audio.Media
 * queries, inserts, updates and deletes (content://media/VOLUME/audio/media[/ID]) with the columns the program reads
 * and writes, the picture files of albums (content://media/VOLUME/audio/albumart/ALBUM_ID) and the images saved to
 * the gallery (content://media/VOLUME/images/media[/ID]), each with a file to write; images have no thumbnails. The
 * host registers it and may fill it from a track list.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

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
                db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                        + " mime_type TEXT, relative_path TEXT, _data TEXT)");
                db.execSQL("CREATE TABLE thumbnails (_data TEXT, image_id INTEGER, kind INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Adds the tracks of a track list: one track a line, "title|artist|album|genre|m:ss|path", and optionally
     * "|picture", the path of the album's picture file; empty lines and lines starting with # are skipped. Tracks
     * of one album share an album id; an album without a picture has no art.
     */
    public static void addTracks(Context context, File trackList) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(trackList))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|", -1);
                if (fields.length != 6 && fields.length != 7) {
                    throw new IOException("Not title|artist|album|genre|m:ss|path[|picture]: " + line);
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
                ContentResolver resolver = context.getContentResolver();
                Uri track = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (fields.length == 7 && !fields[6].trim().isEmpty()) {
                    ContentValues art = new ContentValues();
                    try (Cursor cursor = resolver.query(track,
                            new String[]{MediaStore.Audio.Media.ALBUM_ID}, null, null, null)) {
                        cursor.moveToFirst();
                        art.put(MediaStore.Audio.Media.ALBUM_ID, cursor.getLong(0));
                    }
                    art.put(MediaStore.MediaColumns.DATA, fields[6].trim());
                    resolver.insert(ALBUM_ART, art);
                }
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Inserts an audio row, the picture of an album or an image; for audio the date, name, size and album id are
     * filled in as the device would, and an image gets a new file under its relative path to write.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!"audio".equals(table(uri))) {
            if (row.containsKey(MediaStore.Images.Media.RELATIVE_PATH)) {
                File dir = new File(Environment.getExternalStorageDirectory(),
                        row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
                dir.mkdirs();
                row.put(MediaStore.Images.Media.DATA,
                        new File(dir, row.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getPath());
            }
            long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, row,
                    SQLiteDatabase.CONFLICT_REPLACE);
            return id == -1 ? null : ContentUris.withAppendedId(collection(uri), id);
        }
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
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Opens the file of an album's picture or an image in the mode ("r", "w", ...); FileNotFoundException when the
     * item has none.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                throw new FileNotFoundException("No file for " + uri);
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? "vnd.android.cursor.item/audio" : "vnd.android.cursor.dir/audio";
    }

    private static boolean isItem(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() == 4 && ("media".equals(segments.get(2)) || "albumart".equals(segments.get(2)));
    }

    /**
     * The table of the uri: album_art, thumbnails (of images, which stay empty), images or audio.
     */
    private static String table(Uri uri) {
        String name = uri.getPathSegments().get(2);
        return "albumart".equals(name) ? "album_art" : "thumbnails".equals(name) ? name : uri.getPathSegments().get(1);
    }

    private static Uri collection(Uri uri) {
        return isItem(uri) ? uri.buildUpon().path(uri.getPath().substring(0, uri.getPath().lastIndexOf('/'))).build() : uri;
    }

    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        String key = "album_art".equals(table(uri)) ? "album_id" : "_id";
        return selection == null ? key + " = ?" : key + " = ? AND (" + selection + ")";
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
