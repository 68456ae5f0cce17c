package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.music.entity.MusicSet;

import app.util.ShortcutUtils;
import common.AppContext;

/**
 * Saves a shortcut icon for musicSet from the first outcome delivered to this target.
 */
public class MusicSetBitmapTarget extends l2.c_2<Bitmap> {

    private final MusicSet musicSet;

    private boolean saved;

    public MusicSetBitmapTarget(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    @Override
    public void e(Bitmap resource, m2.b_2<? super Bitmap> transition) {
        // saved makes saveShortcutIcon run at most once per instance, whichever of e, g or j comes
        // first.
        if (saved) {
            return;
        } else {
            saved = true;
        }
        Context context = AppContext.getInstance().getApplication();
        // The application context is used so the target holds no Activity.
        ShortcutUtils.saveShortcutIcon(context, musicSet, resource);
    }

    @Override
    public void g(Drawable errorDrawable) {
        // g and j pass a null bitmap on to saveShortcutIcon.
        e(null, null);
    }

    @Override
    public void j(Drawable placeholder) {
        e(null, null);
    }
}
