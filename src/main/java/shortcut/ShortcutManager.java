package shortcut;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.music.activity.ActivityShortcutLauncher;

import java.util.Arrays;

import common.AppContext;
import free.download.mp3.audio.music.R;

/**
 * The app's launcher shortcuts (the menu of a long press on its icon): shuffle all, play, search and
 * recently added, each opening ActivityShortcutLauncher with its action.
 */
public class ShortcutManager {

    private static final ShortcutManager INSTANCE = new ShortcutManager();

    public static ShortcutManager getInstance() {
        return INSTANCE;
    }

    /**
     * Publishes the shortcuts again, so they carry the current labels.
     */
    public void update() {
        Context context = AppContext.getInstance().getApplication();
        ShortcutManagerCompat.setDynamicShortcuts(context, Arrays.asList(
                create(context, "com.prisario.music.ACTION_SHUFFLE", R.string.shortcut_shuffle, R.drawable.vector_mode_shuffle),
                create(context, "com.prisario.music.ACTION_PLAY", R.string.operation_play, R.drawable.vector_popup_menu_play),
                create(context, "com.prisario.music.ACTION_SEARCH", R.string.search, R.drawable.vector_menu_search),
                create(context, "com.prisario.music.ACTION_RECENT_ADDED", R.string.recent_add, R.drawable.vector_recentadd)));
    }

    private static ShortcutInfoCompat create(Context context, String action, int label, int icon) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class).setAction(action);
        return new ShortcutInfoCompat.Builder(context, action)
                .setShortLabel(context.getString(label))
                .setIcon(IconCompat.createWithResource(context, icon))
                .setIntent(intent)
                .build();
    }
}
