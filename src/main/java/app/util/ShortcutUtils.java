package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;
import image.FolderIcons;
import image.ImageLoader;
import image.MusicSetBitmapTarget;
import util.DimenUtils;
import util.ToastUtils;

/**
 * Home-screen shortcuts that open a music set.
 */
public class ShortcutUtils {

    /**
     * Loads the set's artwork and then asks the launcher to pin a shortcut to the set with it.
     */
    public static void createShortcut(Activity activity, MusicSet set) {
        Context context = activity.getApplicationContext();
        ImageLoader.loadSetBitmap(context, new MusicSetBitmapTarget(set), set, DimenUtils.dpToPx(context, 48));
    }

    /**
     * Asks the launcher to pin a shortcut to the set, with the icon, or the set type's icon when it
     * is null. The shortcut opens ActivityShortcutLauncher on the set; a refusal shows a toast.
     */
    public static void saveShortcutIcon(Context context, MusicSet set, Bitmap icon) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("extra_type", "music_set")
                .putExtra("extra_data", MusicSetUtil.toJson(set));
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "music_set_" + set.getId() + "_" + set.getName())
                .setShortLabel(MusicSetUtil.getDisplayName(set))
                .setIcon(icon != null ? IconCompat.createWithBitmap(icon)
                        : IconCompat.createWithResource(context, FolderIcons.typeIcon(set.getId())))
                .setIntent(intent)
                .build();
        if (!ShortcutManagerCompat.requestPinShortcut(context, info, null)) {
            ToastUtils.show(context, R.string.shortcut_failed);
        }
    }
}
