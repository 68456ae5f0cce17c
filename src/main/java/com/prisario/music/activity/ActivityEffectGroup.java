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

/**
 * Screen listing effect groups. While the activity lives, volume changes from PlayerManager
 * refresh the presenter.
 */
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
        float fraction;
        // Toolbar height is 0 before the first layout, so the fraction stays 0 and the division
        // below is never reached with a zero divisor. For a 150 px toolbar, height is 50, and an
        // offset of 25 gives 0.5, which is alpha 127 after truncating 127.5. Any offset of 50 or
        // more gives full alpha 255.
        int height = this.toolbarParent.getHeight() / 3;
        if (height > 0) {
            // layoutManager is assigned in resetLayoutManager, which initView calls before the
            // scroll listener that triggers this method is added.
            int offset = this.layoutManager.computeVerticalScrollOffset(null);
            if (offset > 0) {
                fraction = offset > height ? 1.0f : (float) offset / height;
            } else {
                fraction = 0.0f;
            }
        } else {
            fraction = 0.0f;
        }
        // Only the alpha channel changes with scrolling. The RGB part of the color stays fixed.
        this.toolbarParent.setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(-14737633, (int) (fraction * 255.0f)));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityEffectGroup.class));
    }

    @Override
    public void onVolumeChanged() {
        this.presenter.refresh();
    }

    @Override
    public void applyTheme(Theme theme) {
        StatusBarUtils.setLightStatusBar(this, false);
    }

    public void resetLayoutManager() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            RecyclerView.ItemDecoration decoration = this.itemDecoration;
            if (decoration != null) {
                recyclerView.removeItemDecoration(decoration);
            }
            OffsetLinearLayoutManager offsetLinearLayoutManager = new OffsetLinearLayoutManager(this, 1, false);
            // The field is kept in step with the attached manager so scroll offsets are read from
            // the one actually in use.
            this.layoutManager = offsetLinearLayoutManager;
            this.recyclerView.setLayoutManager(offsetLinearLayoutManager);
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object obj, View view) {
        // Each recognized tag returns true so the base styling is skipped. Unknown tags fall
        // through to super.
        if ("groupBoost".equals(obj)) {
            int size = DimenUtils.dpToPx(this, 50.0f);
            int stroke = DimenUtils.dpToPx(this, 1.5f);
            ViewUtils.setBackground(view, ColorUtils.createStateDrawable(DrawableUtils.createRoundRectStroke(size, stroke, -1275068417, 452984831), DrawableUtils.createRoundRectStroke(size, stroke, theme.getThemeColor(), 452984831), null));
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(-1275068417, theme.getThemeColor()));
            return true;
        }
        if ("groupEffectText".equals(obj)) {
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(-1275068417, theme.getThemeColor()));
            return true;
        }
        if ("groupSeek".equals(obj)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getThemeColor());
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(-2130706433, theme.getThemeColor(), 10));
            return true;
        }
        if ("groupSelectBox".equals(obj)) {
            androidx.core.widget.ImageViewCompat.setImageTintList((SelectBox) view, ColorUtils.createColorStateList(-1275068417, theme.getThemeColor()));
            return true;
        }
        if ("effectStroke".equals(obj)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(DimenUtils.dpToPx(this, 1.5f), theme.getThemeColor());
            gradientDrawable.setCornerRadius(DimenUtils.dpToPx(this, 10.0f));
            ViewUtils.setBackground(view, gradientDrawable);
            return true;
        }
        return super.applyThemeAttribute(theme, obj, view);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        RecyclerView.LayoutManager layoutManager;
        super.onConfigurationChanged(configuration);
        RecyclerView recyclerView = this.recyclerView;
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, which gets 5 columns; any
        // other orientation gets 3. This applies only when the attached manager is a
        // GridLayoutManager.
        if (recyclerView != null && (layoutManager = recyclerView.getLayoutManager()) != null && (layoutManager instanceof GridLayoutManager)) {
            RecyclerView.ItemDecoration decoration = this.itemDecoration;
            // Removing and re-adding the same decoration makes RecyclerView recompute item offsets
            // for the new width.
            if (decoration != null) {
                this.recyclerView.removeItemDecoration(decoration);
                this.recyclerView.addItemDecoration(this.itemDecoration);
            }
            ((GridLayoutManager) layoutManager).setSpanCount(configuration.orientation == 2 ? 5 : 3);
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with addListener in initView so no volume callback reaches a destroyed
        // activity.
        PlayerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(Object obj) {
        super.onEvent(obj);
        // An event that arrives before the adapter exists is dropped. The presenter receives the
        // event before notifyDataChanged so the adapter redraws from the updated groups.
        if (obj instanceof EffectGroupEvent) {
            EffectGroupAdapter effectGroupAdapter = this.adapter;
            if (effectGroupAdapter != null) {
                this.presenter.setEvent((EffectGroupEvent) obj);
                effectGroupAdapter.notifyDataChanged();
            }
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        this.toolbarParent = view.findViewById(R.id.toolbar_parent);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.toolbar = toolbar;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                ActivityEffectGroup.this.onBackPressed();
            }
        });
        this.recyclerView = (RecyclerView) view.findViewById(R.id.effect_group_recycle_view);
        // This must run before addOnScrollListener, because the listener reads layoutManager
        // through updateToolbarAlpha.
        resetLayoutManager();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ActivityEffectGroup.this.updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The presenter has to exist before the adapter, because the adapter is built from the
        // presenter's group list.
        EffectGroupPresenter effectGroupPresenter = new EffectGroupPresenter(this, this.recyclerView);
        this.presenter = effectGroupPresenter;
        EffectGroupAdapter effectGroupAdapter = new EffectGroupAdapter(getLayoutInflater(), effectGroupPresenter.getGroups());
        this.adapter = effectGroupAdapter;
        this.recyclerView.setAdapter(effectGroupAdapter);
        // The first fill goes through the same event path. The adapter was assigned just above, so
        // this event is not dropped.
        onEvent(new EffectGroupEvent(EqualizerManager.getInstance().getGroups()));
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }
}
