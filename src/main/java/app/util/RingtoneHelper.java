/*
 * Sets a MediaStore track as the device's default ringtone, asking for the write-settings
 * permission first when it is needed. setRingtone applies the track at once if writing is allowed;
 * otherwise it stores the track id in pendingMusicId and opens the system settings screen.
 * resumePendingRingtone later applies that id once the permission is granted. applyRingtone does
 * the work on the shared thread pool and shows a success or failure toast.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.prisario.music.entity.Music;

import free.download.mp3.audio.music.R;

import concurrent.ThreadPool;
import common.AppContext;
import lib.LocaleUtils;
import common.Logger;
import util.ToastUtils;

public class RingtoneHelper {
    /**
     * Id of the track waiting for permission; 0 means nothing is pending.
     */
    private static int pendingMusicId;

    private static void applyRingtone(int musicId) {
        // Cleared before the work starts, so a later resumePendingRingtone call does not apply the
        // same track again.
        pendingMusicId = 0;
        final Context context = AppContext.getInstance().getApplication();
        if (context == null) {
            return;
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    // Marks the row with this _id as a ringtone before its URI is set as the
                    // default.
                    values.put("is_ringtone", Boolean.TRUE);
                    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=?",
                            new String[]{String.valueOf(musicId)});
                    Uri newUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(musicId));
                    // The URI is the track's MediaStore
                    // entry; for example, id 42 gives EXTERNAL_CONTENT_URI followed by "/42".
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                    ToastUtils.show(context, R.string.dlg_ringtone_success);
                } catch (Exception e) {
                    if (Logger.DEBUG) {
                        e.printStackTrace();
                    }
                    ToastUtils.show(context, R.string.dlg_ringtone_failed);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public static void setRingtone(Activity activity, Music music) {
        // When isAtLeastM is false, or canWrite already allows writing, the ringtone is applied at
        // once and no settings screen opens.
        if (!LocaleUtils.isAtLeastM() || Settings.System.canWrite(activity)) {
            applyRingtone(music.getId());
            return;
        }
        try {
            // The id is stored before launching so that resumePendingRingtone can pick it up
            // later; a launch failure resets it to 0 and shows the failure toast.
            pendingMusicId = music.getId();
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, 19263);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            pendingMusicId = 0;
            ToastUtils.show(activity, R.string.dlg_ringtone_failed);
        }
    }

    @SuppressLint("NewApi")
    public static void resumePendingRingtone() {
        if (Logger.DEBUG) {
            Log.i("RingtoneHelper", "handleRingtoneRequest");
        }
        Application application = AppContext.getInstance().getApplication();
        // Applies only when an id is pending and the write permission is now granted; otherwise
        // the pending id is kept for a later call.
        if (pendingMusicId != 0 && LocaleUtils.isAtLeastM() && application != null && Settings.System.canWrite(application)) {
            applyRingtone(pendingMusicId);
        }
    }
}
