package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.prisario.music.entity.MusicSet;

import app.util.ShortcutUtils;
import common.AppContext;

/**
 * Saves a shortcut icon for musicSet from the first outcome delivered to this target.
 */
public class MusicSetBitmapTarget extends CustomTarget<Bitmap> {

    private final MusicSet musicSet;

    private boolean saved;

    public MusicSetBitmapTarget(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // saved makes saveShortcutIcon run at most once per instance, whichever outcome comes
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
    public void onLoadFailed(Drawable errorDrawable) {
        // A failed or cleared load passes a null bitmap on to saveShortcutIcon.
        onResourceReady(null, null);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        onResourceReady(null, null);
    }
}
