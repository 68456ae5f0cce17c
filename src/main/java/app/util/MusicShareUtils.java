package app.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import free.download.mp3.audio.music.R;
import util.ToastUtils;

/**
 * Sharing track files with other apps, and small helpers of the screens around it.
 */
public class MusicShareUtils {

    /**
     * Offers the track's file to the apps that take audio.
     */
    public static void shareMusic(Activity activity, Music music) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(music));
        startChooser(activity, intent);
    }

    /**
     * Offers the files of the tracks to the apps that take several audio files; one track is shared
     * as with shareMusic, none shows a toast.
     */
    public static void share(Activity activity, List<Music> musics) {
        if (musics.isEmpty()) {
            ToastUtils.show(activity, R.string.list_is_empty);
            return;
        }
        if (musics.size() == 1) {
            shareMusic(activity, musics.get(0));
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (Music music : musics) {
            uris.add(uriOf(music));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startChooser(activity, intent);
    }

    private static Uri uriOf(Music music) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
    }

    private static void startChooser(Activity activity, Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } catch (Exception e) {
            ToastUtils.show(activity, R.string.share_failed);
        }
    }

    /**
     * Tells the user that a download failed for want of a connection.
     */
    public static void handleDownloadError(Activity activity) {
        ToastUtils.show(activity, R.string.download_network_error);
    }

    /**
     * The text with each occurrence of filter, in any case, in the colour; a null text gives "", an
     * empty filter no colour.
     */
    public static CharSequence highlight(String text, String filter, int color) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(filter)) {
            return spannable;
        }
        String lower = text.toLowerCase(Locale.getDefault());
        String target = filter.toLowerCase(Locale.getDefault());
        for (int start = lower.indexOf(target); start >= 0; start = lower.indexOf(target, start + target.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + target.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * True for a file name that is empty or holds a character that file systems refuse.
     */
    public static boolean isInvalidFileName(String name) {
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return true;
        }
        for (char c : "\\/:*?\"<>|".toCharArray()) {
            if (name.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the activity show over the lock screen.
     */
    public static void showWhenLocked(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * Keeps the screen on while the activity is shown (true), or lets it turn off again.
     */
    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
