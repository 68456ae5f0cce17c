/*
 * Shows the sound effect groups in a vertical list and fades the toolbar background in as the list
 * scrolls. initView finds the views and installs the layout manager and a scroll listener. It then
 * builds the presenter, an adapter over the presenter's groups and a first EffectGroupEvent built
 * from EqualizerManager's groups. That event goes through onEvent, the same path later events use.
 * The activity also listens for player volume changes, which make the presenter refresh, and stops
 * listening in onDestroy. applyThemeAttribute styles views by their tag.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.PlayerManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetLinearLayoutManager;

import equalizer.EqualizerManager;

import event.EffectGroupEvent;

import free.download.mp3.audio.music.R;

import util.ColorUtils;
import util.DimenUtils;
import util.DrawableUtils;
import common.StatusBarUtils;
import util.ViewUtils;

import app.ui.EffectGroupPresenter;

import adapter.EffectGroupAdapter;

import theme.Theme;

public class ActivityEffectGroup extends BaseActivity implements PlayerManager.OnVolumeChangedListener {
    private EffectGroupAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.LayoutManager layoutManager;
    private EffectGroupPresenter presenter;
    private View toolbarParent;
    private Toolbar toolbar;

    // Fades the toolbar background in over the first third of its height of scrolling.
    private void updateToolbarAlpha() {
        // Example: a toolbar parent 300 px tall gives a 100 px threshold, so a scroll offset of 50
        // gives 0.5 and an offset of 250 is capped at 1. A height of 0, as before the first
        // layout, keeps the fraction at 0 and avoids dividing by zero.
        float fraction;
        int height = this.toolbarParent.getHeight() / 3;
        if (height > 0) {
            int offset = this.layoutManager.computeVerticalScrollOffset(null);
            if (offset > 0) {
                fraction = offset > height ? 1.0f : (float) offset / height;
            } else {
                fraction = 0.0f;
            }
        } else {
            fraction = 0.0f;
        }
        // Only the alpha of the fixed colour changes. A fraction of 0.5 gives (int) 127.5, which
        // is 127, and 1.0 gives 255, fully opaque.
        this.toolbarParent.setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(0xFF1F1F1F, (int) (fraction * 255.0f)));
    }

    /**
     * Launches this screen with an explicit intent that carries no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityEffectGroup.class));
    }

    /**
     * Called by PlayerManager while registered, which is from the end of initView until onDestroy.
     */
    @Override
    public void onVolumeChanged() {
        this.presenter.refresh();
    }

    @Override
    public void applyTheme(Theme theme) {
        StatusBarUtils.setLightStatusBar(this, false);
    }

    /**
     * Does nothing before initView has set recyclerView. The old decoration is removed and not
     * added back.
     */
    public void resetLayoutManager() {
        if (this.recyclerView != null) {
            if (this.itemDecoration != null) {
                this.recyclerView.removeItemDecoration(this.itemDecoration);
            }
            // The field is replaced together with the recycler's manager because
            // updateToolbarAlpha reads its scroll offset.
            this.layoutManager = new OffsetLinearLayoutManager(this, RecyclerView.VERTICAL, false);
            this.recyclerView.setLayoutManager(this.layoutManager);
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("groupBoost".equals(tag)) {
            // A 50 dp radius with a 1.5 dp stroke, both converted to pixels for the current screen
            // density.
            int radius = DimenUtils.dpToPx(this, 50.0f);
            int stroke = DimenUtils.dpToPx(this, 1.5f);
            ViewUtils.setBackground(view, ColorUtils.createStateDrawable(DrawableUtils.createRoundRectStroke(radius, stroke, 0xB3FFFFFF, 0x1AFFFFFF), DrawableUtils.createRoundRectStroke(radius, stroke, theme.getThemeColor(), 0x1AFFFFFF), null));
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(0xB3FFFFFF, theme.getThemeColor()));
            return true;
        }
        if ("groupEffectText".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(0xB3FFFFFF, theme.getThemeColor()));
            return true;
        }
        if ("groupSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getThemeColor());
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x80FFFFFF, theme.getThemeColor(), 10));
            return true;
        }
        if ("groupSelectBox".equals(tag)) {
            // The cast to SelectBox is accepted by ImageViewCompat, so the select box is tinted as
            // an ImageView.
            androidx.core.widget.ImageViewCompat.setImageTintList((SelectBox) view, ColorUtils.createColorStateList(0xB3FFFFFF, theme.getThemeColor()));
            return true;
        }
        if ("effectStroke".equals(tag)) {
            // Only a stroke and 10 dp corners are set, so the background is an outline with no
            // fill.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(DimenUtils.dpToPx(this, 1.5f), theme.getThemeColor());
            gradientDrawable.setCornerRadius(DimenUtils.dpToPx(this, 10.0f));
            ViewUtils.setBackground(view, gradientDrawable);
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        RecyclerView.LayoutManager layoutManager;
        super.onConfigurationChanged(newConfig);
        // Landscape gets 5 columns; any
        // other orientation gets 3. This applies only when the attached manager is a
        // GridLayoutManager.
        if (this.recyclerView != null && (layoutManager = this.recyclerView.getLayoutManager()) != null && (layoutManager instanceof GridLayoutManager)) {
            // addItemDecoration marks the insets dirty and requests a layout. Removing and
            // re-adding the same decoration therefore makes it measure again for the new span
            // count.
            if (this.itemDecoration != null) {
                this.recyclerView.removeItemDecoration(this.itemDecoration);
                this.recyclerView.addItemDecoration(this.itemDecoration);
            }
            ((GridLayoutManager) layoutManager).setSpanCount(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down so that no volume callback reaches a
        // destroyed screen.
        PlayerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // An event that arrives before the adapter exists is dropped. The presenter receives the
        // event before notifyDataSetChanged so the adapter redraws from the updated groups.
        if (event instanceof EffectGroupEvent) {
            if (this.adapter != null) {
                this.presenter.setEvent((EffectGroupEvent) event);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Order matters here. The presenter needs recyclerView, and the adapter needs the
        // presenter's groups. The first onEvent needs the adapter set, or the event would be
        // dropped.
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        this.toolbarParent = rootView.findViewById(R.id.toolbar_parent);
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityEffectGroup.this.onBackPressed();
            }
        });
        this.recyclerView = rootView.findViewById(R.id.effect_group_recycle_view);
        resetLayoutManager();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Recomputed on every scroll step, in either direction.
                ActivityEffectGroup.this.updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        this.presenter = new EffectGroupPresenter(this, this.recyclerView);
        this.adapter = new EffectGroupAdapter(getLayoutInflater(), this.presenter.getGroups());
        this.recyclerView.setAdapter(this.adapter);
        // Seeds the list from EqualizerManager's current groups through the same path that later
        // events take.
        onEvent(new EffectGroupEvent(EqualizerManager.getInstance().getGroups()));
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }
}
