package backup;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.AppContext;
import common.Logger;
import data.PlayerManager;

/**
 * Backs up the playlists and the favourites, with their tracks, to JSON files in the app's files
 * folder ("backup"), and restores them from such a file.
 */
public class BackupManager {

    private static volatile boolean running;

    /**
     * Whether a backup or restore is under way.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Writes every playlist and the favourites with their track ids to a new backup file.
     *
     * @return false when the file could not be written
     */
    public static boolean backup(Context context) {
        running = true;
        try {
            PlayerManager manager = PlayerManager.getInstance();
            JSONArray sets = new JSONArray();
            for (MusicSet set : manager.getPlaylists(true)) {
                JSONArray ids = new JSONArray();
                for (Music music : manager.getMusicsOf(set)) {
                    ids.put(music.getId());
                }
                sets.put(new JSONObject().put("id", set.getId()).put("name", set.getName()).put("musics", ids));
            }
            File file = new File(getBackupDir(context), "playlists_" + System.currentTimeMillis() + ".json");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(new JSONObject().put("sets", sets).toString().getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (Exception e) {
            Logger.error("BackupManager", e);
            return false;
        } finally {
            running = false;
        }
    }

    /**
     * The backup files, newest first; empty when there are none.
     */
    public static List<File> getBackups() {
        File[] files = getBackupDir(AppContext.getInstance().getApplication()).listFiles();
        List<File> backups = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        backups.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return backups;
    }

    /**
     * Puts the tracks of the backup back into the favourites and into the playlists of the same
     * names, making the playlists that are missing. Tracks the library no longer has are left out.
     *
     * @return false when the file could not be read
     */
    public static boolean restore(Context context, File file) {
        running = true;
        try (InputStream in = new FileInputStream(file)) {
            PlayerManager manager = PlayerManager.getInstance();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONArray sets = new JSONObject(bytes.toString("UTF-8")).getJSONArray("sets");
            for (int i = 0; i < sets.length(); i++) {
                JSONObject json = sets.getJSONObject(i);
                MusicSet set = json.getInt("id") == 1 ? new MusicSet(1) : findOrCreate(json.getString("name"));
                JSONArray ids = json.getJSONArray("musics");
                List<Music> musics = new ArrayList<>();
                for (int j = 0; j < ids.length(); j++) {
                    Music music = new Music();
                    music.setId(ids.getInt(j));
                    musics.add(music);
                }
                manager.addMusicsToSet(manager.loadMusics(musics), set);
            }
            return true;
        } catch (Exception e) {
            Logger.error("BackupManager", e);
            return false;
        } finally {
            running = false;
        }
    }

    private static MusicSet findOrCreate(String name) {
        for (MusicSet set : PlayerManager.getInstance().getPlaylists(false)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        return PlayerManager.getInstance().createSet(name);
    }

    private static File getBackupDir(Context context) {
        File dir = new File(context.getFilesDir(), "backup");
        dir.mkdirs();
        return dir;
    }
}
