/*
 * A full-screen cover preview opened with a shared-element transition. loadImage holds that
 * transition until Glide finishes loading the image, with GIFs loaded as GifDrawable, and
 * onLoadFinished resumes it and enables saving. A save tap downloads the image through Glide on a
 * thread-pool worker, writes it to the gallery and reports the saved path or a failure in a
 * snackbar. The state field gates the save button between loading, failed, ready and saving.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import player.DurationFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import free.download.mp3.audio.music.R;

import snackbar.SnackbarParams;
import snackbar.SnackbarTextConfig;
import snackbar.SnackbarUtils;
import snackbar.SnackbarBuilder;

import java.io.File;
import java.util.Arrays;

import com.bumptech.glide.request.target.Target;

import common.AppContext;
import util.DimenUtils;
import common.ErrorFormatter;
import common.Logger;
import util.ToastUtils;
import util.ViewUtils;

import cover.MusicCoverUtils;

import concurrent.ThreadPool;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.RequestListener;

import theme.Theme;
import theme.ThemeManager;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {

    private ProgressBar progressBar;
    private ImageView imageView;
    private View saveButton, cancelButton;

    /**
     * Taken from the KEY_IMAGE_URL extra, may be null.
     */
    private String imageUrl;
    /**
     * True when the URL ends in the letters gif; the test is case-sensitive and needs no dot.
     */
    private boolean isGif;

    /**
     * 0 while loading, 1 after a failed load, 2 when ready to save, 3 while a save is running.
     */
    private int state;

    private void onCancelClicked(View v) {
        onBackPressed();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra("KEY_IMAGE_URL");
        isGif = imageUrl != null && imageUrl.endsWith("gif");
        if (Logger.DEBUG) {
            Log.e("ActivityAlbumSave", "bindView :" + imageUrl);
        }
        progressBar = findViewById(R.id.album_save_progress);
        imageView = findViewById(R.id.album_save_image);
        // Must match the name passed to makeSceneTransitionAnimation in start so the shared
        // element is mapped onto this image.
        ViewCompat.setTransitionName(imageView, "ActivityAlbumSave");

        saveButton = findViewById(R.id.album_save_button);
        saveButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.album_save_cancel);
        cancelButton.setOnClickListener(this);
        // Tapping anywhere on the background closes the screen like cancel.
        this.rootView.setOnClickListener(this::onCancelClicked);

        // Runs last because loadImage uses saveButton and progressBar, assigned above.
        loadImage();
    }

    private void saveImage() {
        // Returns early once the activity is destroyed.
        if (isDestroyed()) {
            return;
        }
        File file = null;
        try {
            // Blocks until Glide has the file, which is why onClick runs this on a pool thread;
            // any failure leaves file null and leads to the failure message.
            file = Glide.with(this).downloadOnly().load(imageUrl).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Application application = AppContext.getInstance().getApplication();
        String savedPath = null;
        if (file != null) {
            // A null result from saveToGallery is reported as a failure below.
            savedPath = DurationFormatter.saveToGallery(application, file, isGif);
        }
        String message;
        if (savedPath != null) {
            message = getString(R.string.saved_to) + " " + savedPath;
        } else {
            message = getString(R.string.album_load_failed);
        }
        SnackbarUtils.show(new SnackbarBuilder(this)
                .setMessage(message)
                .setTextConfig(new SnackbarTextConfig()
                        .setColor(0xFF262626)
                        .setCornerRadius(DimenUtils.dpToPx(this, 24))
                        .setPadding(DimenUtils.dpToPx(this, 6)))
                .setParams(new SnackbarParams()
                        .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                        .setOffsetY(DimenUtils.dpToPx(this, 92))));
        // Back to ready, so the user can save again.
        state = 2;
    }

    private void onLoadFinished(boolean success) {
        // Resumes the transition postponed in loadImage on both success and failure, so the screen
        // never waits forever.
        supportStartPostponedEnterTransition();
        ViewUtils.setHidden(progressBar, true);
        state = success ? 2 : 1;
        // Enabled after a failure too, so a tap can show the failure toast through onClick.
        saveButton.setEnabled(true);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // The two button tags get a pill-shaped ripple background with a white stroke and
        // translucent fill; other tags fall through to the base class.
        if ("saveButton".equals(tag) || "cancelButton".equals(tag)) {
            int radius = DimenUtils.dpToPx(this, 50);
            int stroke = DimenUtils.dpToPx(this, 1.5f);
            GradientDrawable backgroundDefault = new GradientDrawable();
            backgroundDefault.setStroke(stroke, 0xFFFFFFFF);
            backgroundDefault.setCornerRadius(radius);
            backgroundDefault.setColor(0x26000000);

            // Eight values give the x and y radius for each of the four corners, so the mask
            // matches the background's rounded shape and bounds the ripple to it.
            float[] outerRadii = new float[8];
            Arrays.fill(outerRadii, radius);
            RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
            ShapeDrawable maskDrawable = new ShapeDrawable(shape);

            RippleDrawable rippleDrawable = new RippleDrawable(
                    ColorStateList.valueOf(0x1affffff),
                    backgroundDefault,
                    maskDrawable);
            view.setBackground(rippleDrawable);
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    public void onBackPressed() {
        // Controls are hidden before finishing, and the exit uses album_save_out with no enter
        // animation.
        ViewUtils.setHidden(progressBar, true);
        ViewUtils.setHidden(saveButton, true);
        ViewUtils.setHidden(cancelButton, true);
        finish();
        overridePendingTransition(0, R.anim.album_save_out);
    }

    @Override
    public void onClick(View v) {
        // Cancel works in every state, even mid-load or mid-save.
        if (v.getId() == R.id.album_save_cancel) {
            onBackPressed();
            return;
        }
        if (state == 0) {
            return;
        }

        if (state == 1) {
            ToastUtils.show(this, R.string.album_load_failed);
            return;
        }

        if (state == 3) {
            return;
        }

        // Set to 3 before the task is queued, so taps arriving before it finishes are ignored.
        state = 3;
        ThreadPool.getExecutor().execute(() -> saveImage());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    public static void start(Activity activity, View view, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        // The cover path of the given music becomes the URL loaded by this screen.
        intent.putExtra("KEY_IMAGE_URL", MusicCoverUtils.coverPath(music));
        activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                view, "ActivityAlbumSave").toBundle());
    }

    private void loadImage() {
        // Holds the shared-element transition until a listener below calls onLoadFinished.
        supportPostponeEnterTransition();
        saveButton.setEnabled(false);
        state = 0;
        ViewUtils.setHidden(progressBar, false);

        RequestBuilder builder;
        RequestListener listener;
        // asGif makes the resource a GifDrawable, which needs a listener typed to match; both
        // branches cache the source data on disk and show the same placeholder and error drawable.
        if (isGif) {
            builder = Glide.with(this)
                    .asGif()
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);
            listener = new RequestListener<GifDrawable>() {
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    onLoadFinished(true);
                    // Returning false lets Glide still put the resource or the error drawable into
                    // the view.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target,
                                 boolean isFirstResource) {
                    onLoadFinished(false);
                    return false;
                }
            };
        } else {
            builder = Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate();
            listener = new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    onLoadFinished(true);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                 boolean isFirstResource) {
                    if (Logger.DEBUG) {
                        Log.e("ActivityAlbumSave", "onLoadFailed :" + ErrorFormatter.format(e));
                    }
                    onLoadFinished(false);
                    return false;
                }
            };
        }
        // Raw types let either branch's builder and listener be joined here.
        builder.listener(listener).into(imageView);
    }
}
