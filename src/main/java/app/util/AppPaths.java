package app.util;

import android.os.Environment;

import java.io.File;

import common.AppContext;

/**
 * The folders the program writes files into. Each path ends with '/', so a file name can be
 * appended, and the folder is created if it is missing.
 */
public class AppPaths {

    /**
     * The folder for downloaded files (theme backgrounds), in the app's private storage.
     */
    public static String getDownloadDir() {
        return folder(new File(AppContext.getInstance().getApplication().getFilesDir(), "download"));
    }

    /**
     * The folder for saved audio clips: "AudioClip" in the shared Music folder, so the clips show
     * up beside the user's other music.
     */
    public static String getAudioDir() {
        return folder(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioClip"));
    }

    private static String folder(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
