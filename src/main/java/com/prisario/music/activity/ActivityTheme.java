/*
 * Runs the theme picker screen: a horizontal list of themes loaded in the background, two seek
 * bars for the background's opacity and blur, and a pick-then-crop flow that turns an image into a
 * new theme. currentTheme is the theme the bars edit. It is replaced on load, after a crop and by
 * the helper tasks behind copyTheme and saveTheme, and each replacement calls syncSeekBars.
 * applyTheme restyles the bars for each incoming theme and enables or disables them, keeping their
 * old values in savedAlpha and savedBlur. Drags and the restore action reach
 * ThemeManager.changeTheme through DelayedTaskScheduler tasks keyed "updateAlpha" and
 * "updateBlur", which onDestroy cancels by the same keys.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.LibraryFragment;
import app.fragment.MainControlFragment;
import app.skin.BitmapUtils;
import app.skin.ColorThemeBase;
import app.skin.CustomColorThemeFactory;
import app.util.AppStartupUtil;
import app.util.MusicPreferences;
import app.util.ToolbarColorHelper;

import adapter.ThemeAdapter;

import com.prisario.crop.Crop;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;

import java.util.List;

import common.AppContext;
import util.ColorUtils;
import util.DimenUtils;
import utils.IntParser;
import common.ScreenUtils;
import common.StatusBarUtils;
import util.ToastUtils;
import util.ViewUtils;

import cover.MusicCoverUtils;

import task.DelayedTaskScheduler;
import concurrent.ThreadPool;

import app.theme.DrawableWrapper;
import theme.Theme;
import theme.ThemeManager;

import data.BackgroundExecutor;

import download.DownloadManager;

public class ActivityTheme extends BaseActivity implements SeekBar.OnProgressListener {
    LinearLayoutManager layoutManager;
    ThemeAdapter themeAdapter;
    /**
     * The theme the bars edit; every scheduled update and the copy and remove paths read its
     * opacity and blur.
     */
    ColorThemeBase currentTheme;
    private SeekBar alphaSeekBar;
    private SeekBar blurSeekBar;
    /**
     * Last theme applyTheme restyled the bars for; null until the first call.
     */
    private Theme lastTheme;
    /**
     * Values a bar held before it was disabled, put back when it is enabled again; syncSeekBars
     * overwrites them from the theme.
     */
    private int savedAlpha, savedBlur;

    /**
     * Layers a flat rounded background under a state-dependent progress layer, with the same
     * corner radius on all three shapes. The layer ids mark which layer is the background and
     * which is the progress, for the bar to look up.
     */
    private Drawable createProgressDrawable(int backgroundColor, int progressColor, int secondaryColor, int radius) {
        // Both gradient stops use one color, so each shape is a solid fill.
        GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                backgroundColor, backgroundColor});
        backgroundDrawable.setCornerRadius(radius);
        GradientDrawable progressDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                progressColor, progressColor});
        progressDrawable.setCornerRadius(radius);
        GradientDrawable secondaryProgressDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                secondaryColor, secondaryColor});
        secondaryProgressDrawable.setCornerRadius(radius);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A StateListDrawable picks the first matching entry, so the enabled entry must stay ahead
        // of the default one or progressColor would never show.
        stateListDrawable.addState(ColorUtils.STATE_ENABLED, progressDrawable);
        stateListDrawable.addState(ColorUtils.STATE_DEFAULT, secondaryProgressDrawable);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                backgroundDrawable, stateListDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * Wraps the thumb selector so a tint list can be set on it, with color for the normal states
     * and disabledColor for the disabled look.
     */
    private Drawable createThumbDrawable(int color, int disabledColor) {
        Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.seekbar_thumb_skin_selector));
        DrawableCompat.setTintList(drawable, ColorUtils.createColorStateList(color, color, disabledColor));
        return drawable;
    }

    /**
     * Resets the image theme to blur radius 10 and opacity 30. It rebuilds the blurred bitmap in a
     * task scheduled 50 ms later, then posts updateSeekBars to the UI thread.
     */
    private void restoreBlur(View view) {
        // Only image themes carry alpha and blur values that can be restored
        if (currentTheme.getType() != 2) {
            return;
        }
        // Uses the same key as blur drags and as the cancel in onDestroy.
        DelayedTaskScheduler.schedule("updateBlur", new Runnable() {
            @Override
            public void run() {
                currentTheme.setBlurRadius(10);
                currentTheme.setOpacity(30);
                currentTheme.setBlurImage(BitmapUtils.loadBlurredBitmap(currentTheme.getThemeId(),
                        currentTheme.getPicturePath(), currentTheme.getBlurRadius()));
                runOnUiThread(() -> updateSeekBars());
            }

            private void updateSeekBars() {
                alphaSeekBar.setProgress(currentTheme.getOpacity());
                // The bar is set through a fraction of its max: radius 10 with max 50 gives 0.2,
                // and 50 × 0.2 = 10, so the bar lands on the radius itself.
                float fraction = (float) currentTheme.getBlurRadius() / (float) blurSeekBar.getMax();
                blurSeekBar.setProgress((int) (blurSeekBar.getMax() * fraction));
                ThemeManager.getInstance().changeTheme(currentTheme);
            }
        }, 50);
    }

    /**
     * Opens the crop screen for the picked image, writing into the cover crop file, and its result
     * comes back to onActivityResult as request 2. The ratio is the screen's and both size limits
     * use its height, so on a 1080×2340 screen the crop keeps 1080:2340 and is capped at 2340 on
     * each side.
     */
    private void cropImage(Intent data) {
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        Crop.Options options = new Crop.Options();
        options.setMaxSize(height);
        Crop.of(data.getData(), Uri.fromFile(MusicCoverUtils.getCropFile()))
                .withAspectRatio(width, height)
                .withMaxResultSize(height, height)
                .withOptions(options)
                .start(this, 2);
    }

    /**
     * Builds the track, progress and thumb drawables for one bar. The track is translucent black
     * on light themes and translucent white on the rest. Progress takes the theme color and falls
     * back to grey when the bar is not enabled. Corners are 4 dp, and a null bar is left alone.
     */
    private void applyThemeToSeekBars(SeekBar seekBar, Theme theme) {
        int progressBgColor = theme.isLight() ? 0x1A000000 : 0x29FFFFFF;
        int progressColor = theme.getThemeColor();
        int thumbInnerColor = 0xFFFFFFFF;
        int thumbOuterColor = 0xFFC3C3C3;
        int secondaryProgressColor = 0xFFAEAEAE;
        int corner = DimenUtils.dpToPx(AppContext.getInstance().getApplication(), 4);
        if (null != seekBar) {
            seekBar.setProgressDrawable(createProgressDrawable(progressBgColor, progressColor, secondaryProgressColor, corner));
            seekBar.setThumb(createThumbDrawable(thumbInnerColor, thumbOuterColor));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    /**
     * Records the theme's alpha and blur as the saved values, then shows them. A disabled bar is
     * pinned at its max instead. applyTheme restores these saved values when a bar is enabled
     * again.
     */
    final void syncSeekBars(ColorThemeBase currentTheme) {
        savedAlpha = currentTheme.getOpacity();
        savedBlur = currentTheme.getBlurRadius();
        // A disabled bar shows its max, so with alpha disabled the bar reads 255 while savedAlpha
        // keeps the theme's value.
        alphaSeekBar.setProgress(alphaSeekBar.isEnabled() ? currentTheme.getOpacity() : alphaSeekBar.getMax());
        blurSeekBar.setProgress(blurSeekBar.isEnabled() ? currentTheme.getBlurRadius() : blurSeekBar.getMax());
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.theme);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        // Restore is wired through the item's action view; if the menu gives none, restore has no
        // click handler.
        View view = toolbar.getMenu().findItem(R.id.menu_restore).getActionView();
        if (null != view) {
            view.setOnClickListener(v -> restoreBlur(v));
        }
        ToolbarColorHelper.apply(toolbar);
        ScaleRelativeLayout scaleRelativeLayout = rootView.findViewById(R.id.scale_relative_layout);
        scaleRelativeLayout.setInterceptTouchEvent(true);
        // commitAllowingStateLoss lets the transaction run even after state was saved, at the risk
        // of losing it if the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, LibraryFragment.newInstance(), LibraryFragment.class.getSimpleName())
                .replace(R.id.main_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                .commitAllowingStateLoss();

        alphaSeekBar = findViewById(R.id.alpha_seek);
        blurSeekBar = findViewById(R.id.blur_seek);
        // Alpha spans 0 to 255 and blur 0 to 50; syncSeekBars and applyTheme pin a disabled bar at
        // these maxima.
        alphaSeekBar.setMax(255);
        blurSeekBar.setMax(50);
        // Both bars share this listener, and onProgressChanged tells them apart by reference.
        alphaSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(themeAdapter = new ThemeAdapter(this));
        reloadData();
        // Counted only on a fresh start, not when the activity is recreated with saved state.
        if (null == savedInstanceState) {
            AppStartupUtil.recordVisit(this, false);
        }
    }

    @Override
    protected Object loadInBackground(Object arg) {
        // Casts the manager's factory to CustomColorThemeFactory; any other factory type throws
        // here.
        return ((CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).loadAllThemes(this);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        List<ColorThemeBase> list = (List<ColorThemeBase>) result;
        themeAdapter.setThemes(list);
        currentTheme = (ColorThemeBase) ThemeManager.getInstance().getTheme();
        themeAdapter.setSelectedTheme(currentTheme);
        syncSeekBars(currentTheme);
        if (MusicPreferences.getInstance().isFirstSelectTheme()) {
            MusicPreferences.getInstance().setFirstSelectTheme(false);
        } else {
            layoutManager.scrollToPositionWithOffset(themeAdapter.getSelectedPosition(), 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags schedule work. The setProgress calls in syncSeekBars and applyTheme
        // arrive with fromUser false and must not write back into the theme.
        if (fromUser) {
            if (seekBar == alphaSeekBar) {
                DelayedTaskScheduler.schedule("updateAlpha", new Runnable() {
                    @Override
                    public void run() {
                        currentTheme.setOpacity(progress);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ThemeManager.getInstance().changeTheme(currentTheme);
                            }
                        });
                    }
                }, 200);

            } else if (seekBar == blurSeekBar) {
                DelayedTaskScheduler.schedule("updateBlur", new Runnable() {
                    @Override
                    public void run() {
                        currentTheme.setBlurRadius(progress);
                        // A new radius needs a new blurred bitmap, built before changeTheme; an
                        // opacity change needs none.
                        currentTheme.setBlurImage(BitmapUtils.loadBlurredBitmap(currentTheme.getThemeId(),
                                currentTheme.getPicturePath(), currentTheme.getBlurRadius()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ThemeManager.getInstance().changeTheme(currentTheme);
                            }
                        });
                    }
                }, 200);
            }
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // While the blur bar is pressed, the whole restyle is skipped, so the setProgress calls
        // below cannot move that bar under the finger.
        if (blurSeekBar.isPressed()) {
            return;
        }
        // The same theme as last time needs no restyling. On the first call lastTheme is null, so
        // the check never matches.
        if (theme.equals(lastTheme)) {
            return;
        }
        lastTheme = theme;
        applyThemeToSeekBars(alphaSeekBar, theme);
        applyThemeToSeekBars(blurSeekBar, theme);
        // Example: going from a picture theme with alpha at 120 to a light theme sets savedAlpha
        // to 120 and shows 255. Going back to a theme that is neither light nor dark shows 120
        // again.
        if (theme.isLight() || theme.isDarkTheme()) {
            savedAlpha = alphaSeekBar.getProgress();
            alphaSeekBar.setProgress(alphaSeekBar.getMax());
            alphaSeekBar.setEnabled(false);
        } else {
            alphaSeekBar.setProgress(savedAlpha);
            alphaSeekBar.setEnabled(true);
        }
        // This must follow the alpha branch, because it reads the enabled state that branch just
        // set.
        if (!alphaSeekBar.isEnabled() || theme.getType() != 2) {
            savedBlur = blurSeekBar.getProgress();
            blurSeekBar.setProgress(blurSeekBar.getMax());
            blurSeekBar.setEnabled(false);
        } else {
            blurSeekBar.setProgress(savedBlur);
            blurSeekBar.setEnabled(true);
        }
    }

    /**
     * Removes a theme from the list and persists the URIs of the themes left. If the removed one
     * was selected, a default theme is set up with currentTheme's opacity and blur, and
     * ApplyBackgroundTask prepares and applies it off the UI thread.
     */
    public void saveTheme(ColorThemeBase adapterTheme) {
        themeAdapter.removeTheme(adapterTheme);
        CustomColorThemeFactory themeFactory = (CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
        themeFactory.saveSkinUris(themeAdapter.getThemes());
        if (IntParser.isEqual(adapterTheme, themeAdapter.getSelectedTheme())) {
            ColorThemeBase defaultTheme = themeFactory.defaultTheme();
            defaultTheme.setOpacity(currentTheme.getOpacity());
            defaultTheme.setBlurRadius(currentTheme.getBlurRadius());
            // This local shadows the field and holds ThemeManager's theme, which the task checks
            // for its type.
            Theme currentTheme = ThemeManager.getInstance().getTheme();
            BackgroundExecutor.execute(new ApplyBackgroundTask(this, currentTheme, themeFactory, defaultTheme));
        }
    }

    /**
     * Clones the theme, keeping its picture path and source and taking currentTheme's opacity and
     * blur. ApplyThemeTask then prepares and applies the copy on the thread pool.
     */
    public void copyTheme(ColorThemeBase theme) {
        ColorThemeBase colorTheme = theme.cloneTheme(false);
        colorTheme.setPicturePath(theme.getPicturePath());
        colorTheme.setPictureFrom(theme.getPictureFrom());
        colorTheme.setOpacity(currentTheme.getOpacity());
        colorTheme.setBlurRadius(currentTheme.getBlurRadius());
        // This local shadows the field; ApplyThemeUpdate takes its theme color from it.
        Theme currentTheme = ThemeManager.getInstance().getTheme();
        ThreadPool.getExecutor().execute(new ApplyThemeTask(this, colorTheme, currentTheme));
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("activityBackgroundColor".equals(tag)) {
            DrawableWrapper wrapper = new DrawableWrapper(theme.getBackgroundDrawable());
            wrapper.setOverlayColor(0x16000000);
            ViewUtils.setBackground(view, wrapper);
        } else if ("fragmentContainer".equals(tag)) {
            ((ImageView) view).setImageDrawable(theme.getBackgroundDrawable());
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Cancelled or empty picks are ignored.
            if (resultCode != RESULT_OK || null == data) {
                return;
            }
            runOnUiThread(() -> cropImage(data));
        } else if (requestCode == 2) {
            // Request 2 does not check resultCode, only that data exists; a missing output path is
            // reported by a toast.
            if (null == data) {
                return;
            }
            Uri resultUri = Crop.getOutput(data);
            String imagePath = null != resultUri ? resultUri.getPath() : null;
            // The new theme is built and initialized off the UI thread; only the final state
            // changes are posted to it.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (null == imagePath) {
                        ToastUtils.show(getApplicationContext(), R.string.skin_result_null);
                        return;
                    }
                    ColorThemeBase current = (ColorThemeBase) ThemeManager.getInstance().getTheme();
                    // The new theme copies the current one as type 2, and its thumbnail and
                    // picture both point at the cropped file.
                    ColorThemeBase created = current.copyTheme(2, false);
                    created.setThemeId(100);
                    created.setThumbPath(imagePath);
                    created.setPicturePath(imagePath);
                    created.setPictureFrom(1);
                    // Keeps the current theme color when it differs from the main color; otherwise
                    // the theme color falls back to the same fixed color used as the main color.
                    int primaryColor = current.getThemeColor() != current.getMainColor() ? current.getThemeColor() : 0xFF0CCF8D;
                    created.setThemeColor(primaryColor);
                    created.setMainColor(0xFF0CCF8D);
                    created.setOpacity(current.getOpacity());
                    created.setBlurRadius(current.getBlurRadius());
                    // If initAsync fails, the list and the current theme stay as they were and a
                    // failure toast is shown.
                    if (created.initAsync(ActivityTheme.this)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // currentTheme is set first, so later drags edit the new theme and
                                // not the old one.
                                currentTheme = created;
                                syncSeekBars(created);
                                ThemeManager.getInstance().changeTheme(created);
                                // The list gets its own clone rather than the object now held in
                                // currentTheme.
                                ColorThemeBase adapterTheme = created.cloneTheme(false);
                                themeAdapter.addTheme(adapterTheme);
                                themeAdapter.setSelectedTheme(adapterTheme);
                                layoutManager.scrollToPositionWithOffset(0, 0);
                                CustomColorThemeFactory themeFactory = (CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
                                // Persists the list with the new entry included.
                                themeFactory.saveSkinUris(themeAdapter.getThemes());
                            }
                        });
                    } else {
                        ToastUtils.show(getApplicationContext(), R.string.failed);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        DelayedTaskScheduler.cancel("updateAlpha");
        DelayedTaskScheduler.cancel("updateBlur");
        DownloadManager.release();
        super.onDestroy();
    }

}
