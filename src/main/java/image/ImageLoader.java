/*
 * Glide-based helpers that put cover art into ImageViews, choosing per call between a plain load,
 * a rounded centre-crop, or a small blurred backdrop. Most loaders first ask
 * MusicCoverUtils.shouldSkipLoad and do nothing if it says so. Paths come from
 * MusicCoverUtils.coverPath, a path ending in "gif" is loaded as an animated gif, and other paths
 * are loaded as bitmaps. Rounded bitmap loads go through RoundedDrawableTarget, which puts a
 * translucent rounded background behind the view while nothing is loaded. Each call starts a new
 * Glide request for the view.
 */
package image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

import util.DimenUtils;
import util.DrawableUtils;
import common.ScreenUtils;
import cover.MusicCoverUtils;
import theme.ThemeManager;

public class ImageLoader {

    private static Uri getResourceUri(Context context, int id) {
        Resources resources = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + resources.getResourcePackageName(id)
                + '/' + resources.getResourceTypeName(id)
                + '/' + resources.getResourceEntryName(id)
        );
    }

    /**
     * A Request kept in the view's tag is cleared before the image is set directly.
     */
    public static void setImageResource(ImageView imageView, int resId) {
        if (imageView.getTag() != null && imageView.getTag() instanceof Request) {
            ((Request) imageView.getTag()).clear();
        }
        imageView.setImageResource(resId);
    }

    public static void setImageDrawable(ImageView imageView, Drawable drawable) {
        // Same request clearing as setImageResource, so a pending load can't overwrite the
        // drawable set here.
        if (imageView.getTag() != null && imageView.getTag() instanceof Request) {
            ((Request) imageView.getTag()).clear();
        }
        imageView.setImageDrawable(drawable);
    }

    public static void displayTrack(ImageView imageView, Music music) {
        displayTrackWithPlaceholder(imageView, music, R.drawable.vector_track);
    }

    public static void displayTrackWithPlaceholder(ImageView imageView, Music music, int placeholder) {
        displayUrl(imageView, MusicCoverUtils.coverPath(music), placeholder);
    }

    public static void displayUrl(ImageView imageView, String path, int placeholder) {
        // When loading is skipped the view keeps whatever it already shows; no placeholder is set.
        if (MusicCoverUtils.shouldSkipLoad(imageView.getContext())) {
            return;
        }
        RequestBuilder<?> builder;
        // The suffix test is case-sensitive and has no dot, so "a.GIF" takes the bitmap branch. A
        // null path also takes that branch.
        if (path != null && path.endsWith("gif")) {
            builder = Glide.with(imageView.getContext())
                    .asGif().load(path).placeholder(placeholder).error(placeholder);
        } else {
            builder = Glide.with(imageView.getContext())
                    .load(path).placeholder(placeholder).error(placeholder)
                    .dontAnimate();
        }
        builder.into(imageView);
    }

    public static void displayRoundedUrl(ImageView imageView, String path, int roundRadius,
                                         int placeholder) {
        if (MusicCoverUtils.shouldSkipLoad(imageView.getContext())) {
            return;
        }

        // Both branches apply the same rounded centre-crop; only the bitmap branch turns off the
        // fade animation.
        RequestBuilder<?> builder;
        if (path != null && path.endsWith("gif")) {
            builder = Glide.with(imageView.getContext())
                    .asGif().load(path)
                    .transform(new RoundedBitmapTransformation(roundRadius))
                    .placeholder(placeholder)
                    .error(placeholder);
        } else {
            builder = Glide.with(imageView.getContext())
                    .asBitmap().load(path)
                    .transform(new RoundedBitmapTransformation(roundRadius))
                    .placeholder(placeholder)
                    .error(placeholder)
                    .dontAnimate();
        }
        builder.into(imageView);
    }

    public static void displayRoundedResource(ImageView imageView, int resId, int roundRadius) {
        if (MusicCoverUtils.shouldSkipLoad(imageView.getContext())) {
            return;
        }
        // Placeholder and error use the raw resource, so the unrounded image shows until the
        // rounded copy arrives.
        Glide.with(imageView.getContext())
                .asBitmap().load(getResourceUri(imageView.getContext(), resId))
                .placeholder(resId)
                .error(resId)
                .transform(new RoundedBitmapTransformation(roundRadius))
                .into(imageView);
    }

    public static void displayLargeTrack(ImageView imageView, Music music) {
        displayCropped(imageView, MusicCoverUtils.coverPath(music), R.drawable.th_music_large);
    }

    /**
     * The placeholder is set only on an empty view, so an already shown cover stays until the new
     * one arrives. The current drawable is then passed to placeholder, a cover of an earlier load
     * as a copy, because the new load releases that load's bitmap for reuse.
     */
    public static void displayCropped(ImageView imageView, String path, int placeholder) {
        if (MusicCoverUtils.shouldSkipLoad(imageView.getContext())) {
            return;
        }
        if (imageView.getDrawable() == null) {
            imageView.setImageResource(placeholder);
        }
        Drawable current = imageView.getDrawable();
        if (current instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) current).getBitmap();
            // For example an earlier blurred cover is duplicated as an immutable ARGB_8888 copy
            // here.
            current = new BitmapDrawable(imageView.getResources(), bitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
        Glide.with(imageView.getContext())
                .asBitmap().load(path)
                .override(ScreenUtils.getScreenWidth(imageView.getContext()) / 7,
                        ScreenUtils.getScreenHeight(imageView.getContext()) / 10)
                .placeholder(current).error(placeholder)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(BlurTransformation.LARGE_BLUR)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Runs loadRounded with an empty path, so the placeholder is given as both the loading and the
     * error drawable and a rounded request replaces any earlier one on the view.
     */
    public static void clearWithPlaceholder(ImageView imageView, int placeholder) {
        loadRounded(imageView, "", placeholder, true);
    }

    public static void displayRoundedTrack(ImageView imageView, Music music) {
        displayRoundedTrackWithPlaceholder(imageView, music, R.drawable.vector_track);
    }

    public static void displayRoundedTrackWithPlaceholder(ImageView imageView, Music music, int placeholder) {
        loadRounded(imageView, MusicCoverUtils.coverPath(music), placeholder, true);
    }

    public static void displayRoundedSet(ImageView imageView, MusicSet musicSet, int placeholder) {
        loadRounded(imageView, MusicCoverUtils.coverPath(musicSet), placeholder, true);
    }

    public static void displayRoundedSetOptional(ImageView imageView, MusicSet musicSet, int placeholder, boolean rounded) {
        loadRounded(imageView, MusicCoverUtils.coverPath(musicSet), placeholder, rounded);
    }

    private static void loadRounded(ImageView imageView, String path, int placeholder, boolean rounded) {
        if (MusicCoverUtils.shouldSkipLoad(imageView.getContext())) {
            return;
        }
        // rounded false gives radius 0. The bitmap is still centre-cropped, but its corners are
        // square.
        int radius = DimenUtils.dpToPx(imageView.getContext(), rounded ? 4.0f : 0.0f);
        // Gifs go straight into the view, so they get no RoundedDrawableTarget background
        // switching.
        if (path != null && path.endsWith("gif")) {
            Glide.with(imageView.getContext())
                    .asGif().load(path)
                    .placeholder(placeholder).error(placeholder)
                    .transform(new RoundedBitmapTransformation(radius))
                    .into(imageView);
            return;
        }

        Glide.with(imageView.getContext())
                .asBitmap().load(path)
                .transform(new RoundedBitmapTransformation(radius))
                .placeholder(placeholder).error(placeholder)
                .dontAnimate()
                .into(new RoundedDrawableTarget(imageView, radius));
    }

    public static void setDefaultBackground(ImageView imageView, int placeholder) {
        if (MusicCoverUtils.shouldSkipLoad(imageView.getContext())) {
            return;
        }
        // An existing background is kept. Only a view without one gets the theme background
        // colour.
        if (imageView.getBackground() == null) {
            imageView.setBackgroundColor(ThemeManager.getInstance().getTheme().getBackgroundColor());
        }
        int radius = DimenUtils.dpToPx(imageView.getContext(), 4.0f);
        // Loads an empty path like clearWithPlaceholder, so the placeholder is given as the error
        // drawable too.
        Glide.with(imageView.getContext()).asBitmap()
                .load("").transform(new RoundedBitmapTransformation(radius))
                .placeholder(placeholder).error(placeholder).dontAnimate()
                .into(new RoundedDrawableTarget(imageView, radius));
    }

    public static void displayTrackThumbnail(ImageView imageView, Music music, int mode) {
        // Mode 5 uses the large track icon over a translucent rounded background. Every other mode
        // uses the small track icon through loadRounded.
        if (mode == 5) {
            int placeholder = FolderIcons.typeIconForSize(-1, true);
            if (imageView.getBackground() == null) {
                // Black at low alpha in night mode, white at low alpha otherwise, and both are
                // applied only when the view has no background yet.
                int color = ThemeManager.getInstance().getTheme().isNightMode() ? 0x1a000000 : 0x1affffff;
                imageView.setBackground(DrawableUtils.createRoundRect(DimenUtils.dpToPx(imageView.getContext(), 4.0f), color));
            }
            displayRoundedUrl(imageView, MusicCoverUtils.coverPath(music), DimenUtils.dpToPx(imageView.getContext(), 4.0f), placeholder);
            return;
        }
        displayRoundedTrackWithPlaceholder(imageView, music, FolderIcons.typeIcon(-1));
    }

    public static void displaySetThumbnail(ImageView imageView, MusicSet musicSet, int ignorePlaceholder) {
        // musicSet must not be null. Its type picks the large variant where one exists, for
        // example -5 gives vector_album_large.
        int placeholder = FolderIcons.typeIconForSize(musicSet.getType(), true);
        if (imageView.getBackground() == null) {
            int color = ThemeManager.getInstance().getTheme().isNightMode() ? 0x1a000000 : 0x1affffff;
            imageView.setBackground(DrawableUtils.createRoundRect(DimenUtils.dpToPx(imageView.getContext(), 4.0f), color));
        }
        displayRoundedUrl(imageView, MusicCoverUtils.coverPath(musicSet), DimenUtils.dpToPx(imageView.getContext(), 4.0f), placeholder);
    }

    /**
     * The cover is scaled and centre-cropped to a dimen by dimen square and handed to the caller's
     * target. No placeholder is set, so a failure reaches only the target's onLoadFailed.
     */
    public static void loadSetBitmap(Context context, Target<Bitmap> target, MusicSet musicSet, int dimen) {
        if (MusicCoverUtils.shouldSkipLoad(context)) {
            return;
        }
        Glide.with(context).asBitmap()
                .load(MusicCoverUtils.coverPath(musicSet))
                .override(dimen, dimen).centerCrop()
                .into(target);
    }
}
