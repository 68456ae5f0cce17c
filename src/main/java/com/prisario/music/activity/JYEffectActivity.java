/*
 * Shows a swipeable pager of visual effects and lets the user turn effects on or off and pick
 * which page's effect is used, keeping both choices in MusicPreferences as an enabled flag and an
 * effect type equal to the page index. Turning effects on needs the record-audio permission.
 * Without it, a click starts a permission request and records in pendingEnable whether the current
 * page should become the chosen type once the permission is granted, either directly or after a
 * return from the settings screen. While resumed, the activity listens to VisualizerManager, and
 * the visualizer bytes, the play state and the rotating cover all follow the page shown.
 * updateEffectState turns the stored flag and type into the state of the switch and the button.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.JYRotationalImageView;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareHelper;
import com.prisario.music.view.viewpager.ViewPager;
import com.prisario.music.view.viewpager.RecyclingPagerAdapter;
import com.prisario.music.view.viewpager.RecyclingPagerAdapter.ViewHolder;
import com.lb.library.permission.SettingsDialog;

import effect.EffectState;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import util.ColorUtils;
import util.DimenUtils;
import util.DrawableUtils;
import common.StatusBarUtils;
import util.ViewUtils;

import cover.MusicCoverUtils;

import effect.EffectItem;
import effect.VisualizerManager;

import dialog.ConfirmDialog;

import transformer.ScaleFadeTransformer;

import app.util.DialogFactory;
import app.util.EffectListProvider;
import app.util.MusicPreferences;

import permission.PermissionRequest;
import permission.PermissionUtils;
import theme.Theme;

/**
 * Acts as the click handler for both the toolbar switch and the use-effect button, as the pager's
 * page listener, and as the visualizer listener.
 */
public class JYEffectActivity extends BaseActivity implements OnClickListener, ViewPager.OnPageChangeListener, VisualizerManager.VisualizerListener {

    /**
     * Every permission check and request here uses this array, so record-audio is the only
     * permission this screen asks for.
     */
    private static final String[] RECORD_AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

    private EffectAdapter effectAdapter;
    private ViewPager viewPager;
    private TextView useEffectText;
    private SelectBox effectSwitch;
    /**
     * True when the request came from the page button, so a grant also stores the current page as
     * the effect type; false when it came from the toolbar switch, which only sets the enabled
     * flag.
     */
    private boolean pendingEnable;

    /**
     * With resetCurrentPage true the pager first jumps to the saved type, which happens once at
     * start. The button is selected and offers to stop the effect only when effects are on and the
     * page shown is the saved type. For example, with saved type 2, effects enabled and page 1
     * shown, the button reads "use effect".
     */
    private void updateEffectState(boolean resetCurrentPage) {
        boolean enabled = MusicPreferences.getInstance().isEffectEnable();
        int savedType = MusicPreferences.getInstance().getEffectType();
        if (resetCurrentPage) {
            viewPager.setCurrentItem(savedType);
        }
        effectSwitch.setSelected(enabled);

        boolean isCurrentPageEffect = enabled && viewPager.getCurrentItem() == savedType;
        useEffectText.setSelected(isCurrentPageEffect);
        useEffectText.setText(isCurrentPageEffect ? R.string.not_use_effect : R.string.use_effect);
    }

    /**
     * Runs once the permission is held: recording and the effect are enabled, and if the request
     * came from the page button the current page becomes the effect type before the views refresh.
     */
    private void applyEffectEnabled() {
        EffectState.setRecordEnabled(true);
        MusicPreferences.getInstance().setEffectEnable(true);
        if (pendingEnable) {
            MusicPreferences.getInstance().setEffectType(viewPager.getCurrentItem());
        }
        updateEffectState(false);
    }

    private void requestRecordPermission(boolean pending) {
        pendingEnable = pending;
        ConfirmDialog.ConfirmDialogBuilder dialog = DialogFactory.createConfirmBuilder(this);
        dialog.title = getString(R.string.permission_title);
        dialog.message = getString(R.string.permission_record_ask);
        // The request code 12307 is also the one the settings dialog uses and onActivityResult
        // checks, so both routes to a grant end in applyEffectEnabled.
        PermissionUtils.requestPermission(new PermissionRequest.Builder(this, 12307, RECORD_AUDIO_PERMISSIONS)
                .setDialog(dialog).build());
    }

    /**
     * A grant applies the pending choice at once; a denial opens the dialog that leads to the
     * app's system settings.
     */
    @Override
    public void onPermissionsChanged(int requestCode, List<String> deniedPermissions) {
        if (PermissionUtils.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
            EffectState.setRecordEnabled(true);
            applyEffectEnabled();
        } else {
            showPermissionDialog(requestCode, deniedPermissions);
        }
    }

    @Override
    public void onEffectSwitched(int type, boolean enable) {
        // Only an enable call changes anything: the button is refreshed and only the cover of the
        // page now shown keeps rotating. The loop reaches only the pages the adapter currently
        // holds.
        if (enable) {
            updateEffectState(false);
            for (ViewHolder holder : effectAdapter.getActiveHolders()) {
                EffectHolder effectHolder = (EffectHolder) holder;
                int position = effectHolder.getPosition();
                int currentItem = viewPager.getCurrentItem();
                JYRotationalImageView imageView = effectHolder.albumView;
                if (position == currentItem) {
                    imageView.setRotateEnabled(true);
                } else {
                    imageView.setRotateEnabled(false);
                }
            }
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int normalColor, selectedColor;
            // When the bar and theme colours are equal, the tint pair falls back to the secondary
            // and primary text colours, so the selected state does not take on the bar's colour.
            if (theme.getBarColor() == theme.getThemeColor()) {
                normalColor = theme.getSecondaryTextColor();
                selectedColor = theme.getTextColor();
            } else {
                normalColor = theme.getTextColor();
                selectedColor = theme.getThemeColor();
            }
            ColorStateList colorStateList = ColorUtils.createColorStateList(normalColor, selectedColor);
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        } else if ("applyButton".equals(tag)) {
            // The apply button gets a 20dp-radius state background, a filled shape and a 1dp
            // theme-colour outline, and its text switches between white and the theme colour.
            int radius = DimenUtils.dpToPx(this, 20);
            int strokeWidth = DimenUtils.dpToPx(this, 1);
            ViewUtils.setBackground(view,
                    ColorUtils.createStateDrawable(DrawableUtils.createRoundedDrawable(theme.getThemeColor(), 0x1affffff, radius),
                            DrawableUtils.createRoundRectStroke(radius, strokeWidth, theme.getThemeColor(), theme.getBackgroundColor()),
                            null));
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(Color.WHITE, theme.getThemeColor()));
            return true;
        }
        // Any other tag falls back to the base activity's theming.
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    public void showPermissionDialog(int requestCode, List<String> denyPermissions) {
        ConfirmDialog.ConfirmDialogBuilder dialog = DialogFactory.createConfirmBuilder(this);
        dialog.title = getString(R.string.permission_title);
        dialog.message = getString(R.string.permission_record_ask);
        new SettingsDialog.Builder(this).setDialog(dialog).setRequestCode(12307).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the settings screen opened by showPermissionDialog: the record flag
        // follows whether the permission is now held, and the pending choice is applied only on a
        // grant.
        if (requestCode == 12307) {
            if (PermissionUtils.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
                EffectState.setRecordEnabled(true);
                applyEffectEnabled();
            } else {
                EffectState.setRecordEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Turning the switch off never needs the permission. Turning it on without the permission
        // asks for it with pendingEnable false, so the current page is not stored as the type.
        if (v == effectSwitch) {
            boolean enabled = MusicPreferences.getInstance().isEffectEnable();
            if (enabled || PermissionUtils.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
                MusicPreferences.getInstance().setEffectEnable(!enabled);
                updateEffectState(false);
            } else {
                requestRecordPermission(false);
            }
        } else {
            // On the saved page the button toggles the effect. On any other page it enables the
            // effect and makes that page the type.
            if (viewPager.getCurrentItem() == MusicPreferences.getInstance().getEffectType()) {
                if (MusicPreferences.getInstance().isEffectEnable()) {
                    MusicPreferences.getInstance().setEffectEnable(false);
                } else {
                    if (!PermissionUtils.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
                        requestRecordPermission(true);
                        // Returns before the refresh because applyEffectEnabled refreshes the
                        // views once the permission arrives.
                        return;
                    }
                    MusicPreferences.getInstance().setEffectEnable(true);
                }
            } else {
                if (!PermissionUtils.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
                    requestRecordPermission(true);
                    return;
                }
                MusicPreferences.getInstance().setEffectEnable(true);
                MusicPreferences.getInstance().setEffectType(viewPager.getCurrentItem());
            }
            updateEffectState(false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The button and the turning cover follow the page shown, as when an effect is switched on.
     */
    @Override
    public void onPageSelected(int position, boolean byUser) {
        onEffectSwitched(position, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so visualizer data only arrives while the screen is
        // in the foreground.
        VisualizerManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VisualizerManager.getInstance().addListener(this);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The on/off layout fills the toolbar and holds both the title and the effect switch.
        View view = getLayoutInflater().inflate(R.layout.layout_on_off, null);
        toolbar.addView(view, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        TextView title = view.findViewById(R.id.title);
        title.setText(getString(R.string.equalizer_sound_effect));
        effectSwitch = view.findViewById(R.id.sound_effect_box);
        effectSwitch.setOnClickListener(this);

        useEffectText = rootView.findViewById(R.id.use_effect);
        useEffectText.setOnClickListener(this);

        effectAdapter = new EffectAdapter(getLayoutInflater());
        effectAdapter.setItems(EffectListProvider.getEffectItems());
        viewPager = rootView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps two pages on each side built, and these built holders are the ones the loops over
        // getActiveHolders update.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new ScaleFadeTransformer());
        viewPager.setAdapter(effectAdapter);
        // Touches on the area around the pager are forwarded to it, so a swipe beside the centred
        // page still turns it.
        rootView.findViewById(R.id.viewpager_parent).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager != null && viewPager.onTouchEvent(event);
            }
        });
        // Runs after the adapter is attached, so setCurrentItem can move to the saved type.
        updateEffectState(true);
        // The record flag starts out matching whether the permission is already held.
        EffectState.setRecordEnabled(PermissionUtils.hasPermissions(this, RECORD_AUDIO_PERMISSIONS));
    }

    @Override
    public void onVisualizerData(byte[] data) {
        // Only the holder on the current page is set playing and given the bytes; every other
        // built page is set not playing.
        for (ViewHolder holder : effectAdapter.getActiveHolders()) {
            EffectHolder effectHolder = (EffectHolder) holder;
            int position = effectHolder.getPosition();
            int currentItem = viewPager.getCurrentItem();
            if (position == currentItem) {
                EffectView effectView = effectHolder.effectView;
                effectView.setPlayState(true);
                effectView.setVisualizerData(data);
            } else {
                effectHolder.effectView.setPlayState(false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jyeffect;
    }

    /**
     * Holds one page's views together with the item it was last bound to, which isItemChanged
     * compares against.
     */
    private class EffectHolder extends ViewHolder {

        ImageView backgroundView;
        JYRotationalImageView albumView;
        TextView titleView;
        EffectView effectView;
        EffectItem effectItem;

        public EffectHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            backgroundView = view.findViewById(R.id.effect_bg);
            effectView = view.findViewById(R.id.effectView);
            albumView = view.findViewById(R.id.album);
            SquareFrameLayout squareLayout = view.findViewById(R.id.square_layout);
            // The square area is sized to 0.68 of the smaller measured side, as computed by
            // SquareSizer.
            squareLayout.setSquare(new SquareSizer(0.68f));
        }

        public void bind(EffectItem effectItem) {
            this.effectItem = effectItem;
            MusicCoverUtils.loadRoundedCover(backgroundView, effectItem.background,
                    DimenUtils.dpToPx(JYEffectActivity.this, 8));
            MusicCoverUtils.loadCover(albumView, effectItem.cover);
            // Only the page shown starts rotating; onEffectSwitched updates this when the page
            // changes.
            albumView.setRotateEnabled(getPosition() == viewPager.getCurrentItem());
            titleView.setText(effectItem.title);
            // The page position also selects the effect drawable, so page index, effect drawable
            // and stored effect type all use the same number.
            effectView.setEffectDrawable(getPosition());
            effectView.setColor(getResources().getColor(effectItem.colorRes));
        }
    }

    private static final class SquareSizer implements SquareHelper.SizeCalculator {

        private final float scale;

        public SquareSizer(float scale) {
            this.scale = scale;
        }

        @Override
        public int[] measure(int measuredWidth, int measuredHeight) {
            // Both specs are EXACTLY the same size. For example, 1000×800 gives min 800 × 0.68 =
            // 544, so the view is measured 544×544.
            int size = (int) (Math.min(measuredWidth, measuredHeight) * scale);
            return new int[]{
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)};
        }
    }

    private class EffectAdapter extends RecyclingPagerAdapter {

        private List<EffectItem> items = new ArrayList<>();
        LayoutInflater inflater;

        public EffectAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isItemChanged(ViewHolder holder) {
            EffectHolder effectHolder = (EffectHolder) holder;
            // True when the item now at the holder's position no longer equals the item it was
            // bound to, judged by EffectItem.equals.
            return !items.get(holder.getPosition()).equals(effectHolder.effectItem);
        }

        @Override
        public void bindItem(ViewHolder holder) {
            EffectHolder effectHolder = (EffectHolder) holder;
            effectHolder.bind(items.get(holder.getPosition()));
        }

        @Override
        public ViewHolder createItem(int viewType) {
            return new EffectHolder(inflater.inflate(R.layout.activity_jyeffect_item, null));
        }

        /**
         * The entries are copied into the adapter's own list, so later changes to the caller's
         * list do not alter the pages until setItems is called again.
         */
        public void setItems(List<EffectItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }
}
