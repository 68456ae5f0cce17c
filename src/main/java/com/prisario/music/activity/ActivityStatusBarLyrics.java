/*
 * Settings screen for the status-bar lyrics overlay. Each control writes straight through
 * LyricSettingManager, and the views are filled from the LyricStyle fetched once in initView.
 * Toggles and list dialogs change the enabled, clickable, gravity and content settings. Five seek
 * bars store their progress divided by their max as position, width, font size and alpha, and a
 * horizontal list picks a color from colorPalette. Enabling needs the overlay permission: the
 * request uses code 12305 and its outcome is read back in onRestart, while onResume switches the
 * feature off if the permission is gone.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.LyricColorAdapter;

import app.util.DialogFactory;

import decoration.SpaceItemDecoration;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import util.DimenUtils;
import util.DrawableUtils;
import util.IntArrayUtils;
import common.StatusBarUtils;
import util.ViewUtils;

import dialog.DialogTracker;
import dialog.ConfirmDialog;
import dialog.ListDialog;

import theme.Theme;
import theme.ThemeManager;

import lyric.LyricSettingManager;
import lyric.LyricStyle;

import permission.OverlayPermissionUtils;

public class ActivityStatusBarLyrics extends BaseActivity implements SeekBar.OnProgressListener {
    /**
     * Public and static, so the write to index 0 in initView is shared by every instance and by
     * any other reader of this array. refreshSettingViews searches this array to scroll the list
     * to the stored color.
     */
    public static final int[] colorPalette = {0xFF0000FF, 0xFF00C535, 0xFF026FC4, 0xFF3E6BFF, 0xFF9153FF,
            0xFFE9A900, 0xFFF33A00, 0xFFFF1181, 0xFFE30000, 0xFF000000};

    private RecyclerView colorList;
    private LinearLayoutManager layoutManager;
    private LyricColorAdapter colorAdapter;
    private ScrollView settingScrollView;
    private SeekBar xSeekBar;
    private SeekBar ySeekBar;
    private SeekBar widthSeekBar;
    private SeekBar fontSizeSeekBar;
    private SeekBar alphaSeekBar;
    private ViewGroup containerOne;
    private ViewGroup containerTwo;
    private ViewGroup containerThree;
    private PreferenceItemView enableItem;
    private PreferenceItemView clickableItem;
    private PreferenceItemView gravityItem;
    private PreferenceItemView contentItem;
    private Toolbar toolbar;
    /**
     * Fetched once in initView. The handlers write through LyricSettingManager and then read
     * values back from this object, so the views show whatever it reports.
     */
    private LyricStyle lyricStyle;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityStatusBarLyrics.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Uses the same request code as onEnableClick. The result callback enables the feature
        // only when the permission was granted.
        OverlayPermissionUtils.checkRequestResult(this, 12305, this::onOverlayPermissionResult);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        this.toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        settingScrollView = findViewById(R.id.setting_scroll_view);
        lyricStyle = LyricSettingManager.getInstance().getLyricStyle();
        containerOne = findViewById(R.id.preference_sbar_lyric_container_1);
        containerTwo = findViewById(R.id.preference_sbar_lyric_container_2);
        containerThree = findViewById(R.id.preference_sbar_lyric_container_3);
        enableItem = findViewById(R.id.preference_sbar_lyric_enable);
        clickableItem = findViewById(R.id.preference_sbar_lyric_clickable);
        gravityItem = findViewById(R.id.preference_sbar_lyric_gravity);
        contentItem = findViewById(R.id.preference_sbar_lyric_content);
        // The clickable state is set from the stored style here, while the enable state is set
        // later by updateViewEnabled.
        clickableItem.setSelected(lyricStyle.isClickable());
        clickableItem.setOnClickListener(this::onClickableClick);
        enableItem.setOnClickListener(this::onEnableClick);
        // Two paths write the clickable flag: the click listener flips the value held in
        // lyricStyle, and this change listener writes the value the view reports.
        clickableItem.setOnPreferenceChangedListener(ActivityStatusBarLyrics::onClickableChanged);
        updateGravityTips(lyricStyle.getGravity());
        gravityItem.setOnClickListener(this::onGravityClick);
        updateContentTips(lyricStyle.getContent());
        contentItem.setOnClickListener(this::onContentClick);

        xSeekBar = findViewById(R.id.sbar_lyric_x_seek);
        xSeekBar.setOnSeekBarChangeListener(this);
        ySeekBar = findViewById(R.id.sbar_lyric_y_seek);
        ySeekBar.setOnSeekBarChangeListener(this);
        widthSeekBar = findViewById(R.id.sbar_lyric_width_seek);
        widthSeekBar.setOnSeekBarChangeListener(this);
        fontSizeSeekBar = findViewById(R.id.sbar_lyric_font_size_seek);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar = findViewById(R.id.sbar_lyric_alpha_seek);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        colorList = findViewById(R.id.sbar_lyric_color_list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        // The first palette entry follows the current theme color
        colorPalette[0] = ThemeManager.getInstance().getTheme().getThemeColor();
        // Built after index 0 is overwritten, so the adapter receives the theme color in the first
        // slot.
        colorAdapter = new LyricColorAdapter(this, colorPalette);
        colorList.setAdapter(colorAdapter);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpaceItemDecoration(DimenUtils.dpToPx(this, 8f), 0));
        colorAdapter.setColorListener(this::onColorSelected);

        // Runs after every view above is bound, because updateViewEnabled touches the containers
        // and toolbar menu, and refreshSettingViews touches the seek bars and color list.
        updateViewEnabled(lyricStyle.isEnabled());
        refreshSettingViews();
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_reset) {
            showResetDialog();
        }
        // Returns false for every item, including reset.
        return false;
    }

    private void onClickableClick(View view) {
        // Flips the value held in lyricStyle, then re-reads lyricStyle for the selection, so the
        // view shows what the style reports after the write.
        LyricSettingManager.getInstance().setClickable(!lyricStyle.isClickable());
        clickableItem.setSelected(lyricStyle.isClickable());
    }

    private void onEnableClick(View view) {
        boolean newState = !lyricStyle.isEnabled();
        // Only turning the feature on needs the overlay permission. When it is missing, the
        // request is sent and nothing changes here; the outcome arrives through onRestart and
        // onOverlayPermissionResult. Turning the feature off always goes through.
        if (newState && !OverlayPermissionUtils.canDrawOverlays(this)) {
            OverlayPermissionUtils.requestPermission(this, getResources().getString(R.string.float_window_permission_tip), 12305);
            return;
        }
        updateViewEnabled(newState);
        LyricSettingManager.getInstance().setEnabled(newState);
    }

    private static void onClickableChanged(PreferenceItemView view, boolean value) {
        LyricSettingManager.getInstance().setClickable(value);
    }

    private void onGravityClick(View view) {
        showGravityDialog();
    }

    private void onContentClick(View view) {
        showContentDialog();
    }

    private void onColorSelected(Integer newColor, View itemView, int position) {
        LyricSettingManager.getInstance().setColor(newColor);
        colorAdapter.setSelectedColor(newColor);
    }

    /**
     * A denied request leaves the feature and its views as they were.
     */
    private void onOverlayPermissionResult(boolean result) {
        if (result) {
            updateViewEnabled(true);
            LyricSettingManager.getInstance().setEnabled(true);
        }
    }

    private void onContentItemSelected(AdapterView<?> parent, View view, int position, long id) {
        DialogTracker.reset();
        // Dialog rows are title then lyric, but stored content 0 means lyric. Row 0 gives 1 and
        // row 1 gives 0, matching updateContentTips and the selectedIndex in showContentDialog.
        int content = position == 1 ? 0 : 1;
        LyricSettingManager.getInstance().setContent(content);
        updateContentTips(content);
    }

    private void onGravityItemSelected(AdapterView<?> parent, View view, int position, long id) {
        DialogTracker.reset();
        // Row 0 stores START|CENTER_VERTICAL and any other row stores CENTER. updateGravityTips
        // shows the left label for every value that is not exactly CENTER.
        int gravity = position == 0 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        LyricSettingManager.getInstance().setGravity(gravity);
        updateGravityTips(gravity);
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        DialogTracker.reset();
        LyricSettingManager.getInstance().reset();
        // Reloads the seek bars and color selection from lyricStyle so they show the restored
        // values. The toggle, gravity and content items are not refreshed here.
        refreshSettingViews();
    }

    private void updateViewEnabled(boolean enabled) {
        enableItem.setSelected(enabled);
        for (int i = 0; i < containerOne.getChildCount(); i++) {
            View child = containerOne.getChildAt(i);
            // The enable toggle sits among these children and is skipped, so it stays usable to
            // turn the feature back on.
            if (child != enableItem) {
                ViewUtils.setDisabled(child, !enabled);
            }
        }
        ViewUtils.setDisabled(containerTwo, !enabled);
        ViewUtils.setDisabled(containerThree, !enabled);
        // Hiding the menu removes the reset action while the feature is off.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setVisible(enabled);
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Each handled tag returns true, and unknown tags fall through to BaseActivity.
        if ("seekBar".equals(tag)) {
            int radius = DimenUtils.dpToPx(view.getContext(), 3f);
            int thumbColor = theme.getThemeColor();
            int progressColor = theme.isLightTheme() ? 0x1A000000 : 0x26FFFFFF;
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(thumbColor);
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(progressColor, thumbColor, radius));
            return true;
        }
        if ("settingContent".equals(tag)) {
            // Color 0 is fully transparent, so on dark themes whatever lies behind shows through.
            view.setBackgroundColor(theme.isLightTheme() ? 0xFFF5F5F5 : 0);
            return true;
        }
        if ("settingGroup".equals(tag)) {
            int groupColor = theme.isLightTheme() ? 0xFFFFFFFF : 0x0FFFFFFF;
            ViewUtils.setBackground(view, DrawableUtils.createRoundRect(DimenUtils.dpToPx(view.getContext(), 6f), groupColor));
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes the SeekBar reports as coming from the user are written. Progress set in
        // code by refreshSettingViews or onConfigurationChanged is stored only if the bar flags it
        // as from the user.
        if (fromUser) {
            // Example: progress 30 on a bar whose max is 100 stores 0.3. The float cast avoids
            // integer division, which would give 0 for every progress below max.
            float fraction = (float) progress / seekBar.getMax();
            if (seekBar == xSeekBar) {
                LyricSettingManager.getInstance().setPositionX(fraction);
            } else if (seekBar == ySeekBar) {
                LyricSettingManager.getInstance().setPositionY(fraction);
            } else if (seekBar == widthSeekBar) {
                LyricSettingManager.getInstance().setWidth(fraction);
            } else if (seekBar == fontSizeSeekBar) {
                LyricSettingManager.getInstance().setFontSize(fraction);
            } else if (seekBar == alphaSeekBar) {
                LyricSettingManager.getInstance().setAlpha(fraction);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the enclosing scroll view from taking over a drag along the bar.
        // onStopTrackingTouch lifts the block.
        settingScrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        settingScrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check covers calls made before initView has bound the views. Only the Y bar is
        // re-derived from its stored fraction here.
        if (ySeekBar != null) ySeekBar.setProgress((int) (lyricStyle.getPositionY() * ySeekBar.getMax()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turn the feature off if the overlay permission is no longer granted
        if (lyricStyle.isEnabled()) {
            if (!OverlayPermissionUtils.canDrawOverlays(this)) {
                updateViewEnabled(false);
                LyricSettingManager.getInstance().setEnabled(false);
            }
        }
    }

    private void updateContentTips(int content) {
        // Content 0 shows the lyric label, and any other value shows the title label.
        contentItem.setTips(content == 0 ? R.string.sbar_lyric_content_lyric : R.string.sbar_lyric_content_title);
    }

    private void updateGravityTips(int gravity) {
        gravityItem.setTips(gravity == Gravity.CENTER ? R.string.sbar_lyric_gravity_center : R.string.sbar_lyric_gravity_left);
    }

    private void refreshSettingViews() {
        // Reverse of onProgressChanged with truncation: a stored 0.337 on a max of 100 gives
        // progress 33.
        xSeekBar.setProgress((int) (lyricStyle.getPositionX() * xSeekBar.getMax()));
        ySeekBar.setProgress((int) (lyricStyle.getPositionY() * ySeekBar.getMax()));
        widthSeekBar.setProgress((int) (lyricStyle.getWidth() * widthSeekBar.getMax()));
        fontSizeSeekBar.setProgress((int) (lyricStyle.getFontSize() * fontSizeSeekBar.getMax()));
        alphaSeekBar.setProgress((int) (lyricStyle.getAlpha() * alphaSeekBar.getMax()));
        colorAdapter.setSelectedColor(lyricStyle.getColor());
        // A color missing from the palette is still marked selected in the adapter, but the list
        // is not scrolled.
        final int position = IntArrayUtils.indexOf(colorPalette, lyricStyle.getColor());
        if (position >= 0) {
            // Posted so the scroll runs after the work already queued for the list, rather than
            // during this call.
            colorList.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            });
        }
    }

    private void showContentDialog() {
        List<String> entries = new ArrayList<>();
        entries.add(getString(R.string.sbar_lyric_content_title));
        entries.add(getString(R.string.sbar_lyric_content_lyric));
        ListDialog.ListDialogBuilder builder = DialogFactory.createListDialogBuilder(this);
        builder.title = getString(R.string.sbar_lyric_content);
        builder.items = entries;
        // Inverse of the mapping in onContentItemSelected, so the dialog opens on the stored
        // choice.
        builder.selectedIndex = lyricStyle.getContent() == 0 ? 1 : 0;
        builder.onItemClickListener = this::onContentItemSelected;
        ListDialog.show(this, builder);
    }

    private void showGravityDialog() {
        List<String> entries = new ArrayList<>();
        entries.add(getString(R.string.sbar_lyric_gravity_left));
        entries.add(getString(R.string.sbar_lyric_gravity_center));
        ListDialog.ListDialogBuilder builder = DialogFactory.createListDialogBuilder(this);
        builder.title = getString(R.string.sbar_lyric_gravity);
        builder.items = entries;
        // Any gravity other than exactly CENTER opens on the left row.
        builder.selectedIndex = lyricStyle.getGravity() == Gravity.CENTER ? 1 : 0;
        builder.onItemClickListener = this::onGravityItemSelected;
        ListDialog.show(this, builder);
    }

    private void showResetDialog() {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(this);
        builder.title = getString(R.string.sbar_lyric_reset);
        builder.message = getString(R.string.sbar_lyric_reset_msg);
        builder.positiveText = getString(R.string.confirm);
        builder.negativeText = getString(R.string.cancel);
        // Cancel has no listener, so only the positive button resets.
        builder.positiveListener = this::onResetConfirmed;
        ConfirmDialog.show(this, builder);
    }
}
