package cover;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.nio.ByteBuffer;

import common.AppContext;
import image.FolderIcons;
import image.RoundedBitmapTransformation;

/**
 * Where covers come from and how they are loaded: the user's own picture (ArtworkDialog),
 * MediaStore's album art for album ids, the picture embedded in a track's file for tracks without
 * one, and a set's own downloaded artwork.
 */
public class MusicCoverUtils {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private static boolean registered;

    /**
     * Teaches Glide, once, to read pictures embedded in audio files and to deliver AlbumCovers.
     */
    private static synchronized void register() {
        if (!registered) {
            registered = true;
            Registry registry = Glide.get(AppContext.getInstance().getApplication()).getRegistry();
            registry.prepend(String.class, ByteBuffer.class, new EmbeddedPictureLoader.Factory());
            registry.register(Bitmap.class, AlbumCover.class, new AlbumCover.Transcoder());
        }
    }

    /**
     * The file of the user's own picture of the set, or of the track when the set is null.
     */
    public static File getArtworkFile(Music music, MusicSet set) {
        File dir = new File(AppContext.getInstance().getApplication().getFilesDir(), "artwork");
        dir.mkdirs();
        String name = set == null ? "music_" + music.getId()
                : "set_" + set.getId() + "_" + Integer.toHexString(String.valueOf(set.getName()).hashCode());
        return new File(dir, name + ".jpg");
    }

    /**
     * The user's own picture of the set, or of the track when the set is null, as a uri that
     * changes with the file, so that Glide's caches take a new picture; null when there is none.
     */
    private static String ownArtwork(Music music, MusicSet set) {
        File file = getArtworkFile(music, set);
        return file.exists() ? Uri.fromFile(file) + "?" + file.lastModified() : null;
    }

    /**
     * The cover of the track for the image loader: the user's own picture, else MediaStore's art
     * of its album, or for a track without an album id the picture in its file. Null for no track.
     */
    public static String coverPath(Music music) {
        if (music == null) {
            return null;
        }
        register();
        String own = ownArtwork(music, null);
        if (own != null) {
            return own;
        }
        return music.getAlbumId() > 0 ? ContentUris.withAppendedId(ALBUM_ART, music.getAlbumId()).toString()
                : music.getPath();
    }

    /**
     * The cover of the set: the user's own picture, else its downloaded artwork, else MediaStore's
     * art of its album id; null when it has none.
     */
    public static String coverPath(MusicSet musicSet) {
        String own = ownArtwork(null, musicSet);
        if (own != null) {
            return own;
        }
        if (!TextUtils.isEmpty(musicSet.getAlbumNetPath())) {
            return musicSet.getAlbumNetPath();
        }
        return musicSet.getAlbumId() > 0 ? ContentUris.withAppendedId(ALBUM_ART, musicSet.getAlbumId()).toString()
                : null;
    }

    /**
     * True when the context belongs to an activity that is finishing or destroyed, where no image
     * load may start.
     */
    public static boolean shouldSkipLoad(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    /**
     * A new file in the program's storage for a cropped picture (a custom theme background). Each
     * call names another file, so the pictures of earlier themes stay.
     */
    public static File getCropFile() {
        File dir = new File(AppContext.getInstance().getApplication().getFilesDir(), "skin");
        dir.mkdirs();
        return new File(dir, "skin_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Shows a plain colour in place of a cover, ending the view's cover load.
     */
    public static void setCoverColor(ImageView view, int color) {
        if (!shouldSkipLoad(view.getContext())) {
            Glide.with(view).clear(view);
        }
        view.setImageDrawable(new ColorDrawable(color));
    }

    /**
     * Loads the picture (a drawable resource id, a path or a uri) into the view, its corners
     * rounded by radius px.
     */
    public static void loadRoundedCover(ImageView view, Object model, int radius) {
        if (shouldSkipLoad(view.getContext())) {
            return;
        }
        Glide.with(view).load(model).transform(new RoundedBitmapTransformation(radius)).into(view);
    }

    /**
     * Loads the picture (a drawable resource id, a path or a uri) into the view, with the track icon
     * while it loads or when it fails.
     */
    public static void loadCover(ImageView view, Object model) {
        if (shouldSkipLoad(view.getContext())) {
            return;
        }
        int placeholder = FolderIcons.typeIconForSize(-1, true);
        Glide.with(view).load(model).placeholder(placeholder).error(placeholder).dontAnimate().into(view);
    }

    /**
     * Loads the track's cover with its colour into the target; a track without a cover fails the
     * load.
     */
    public static void loadCover(Context context, Music music, Target<AlbumCover> target) {
        if (shouldSkipLoad(context)) {
            return;
        }
        register();
        Glide.with(context).as(AlbumCover.class).load(coverPath(music)).into(target);
    }

    /**
     * True when the view shows a cover that its last load delivered.
     */
    public static boolean hasCover(View view) {
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return request instanceof Request && ((Request) request).isComplete();
    }
}
