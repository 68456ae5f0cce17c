/*
 * Shows the search screen: a search fragment in the main container and two control fragments in
 * the banner slots, all inside a sliding-up panel. A back press goes to the panel first. It
 * reaches the default handling only when the panel does not consume it.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import free.download.mp3.audio.music.R;

import app.fragment.BottomControlFragment;
import app.fragment.MainControlFragment;
import app.fragment.SearchFragment;

import theme.Theme;

public class ActivitySearch extends BaseActivity {
    private SlidingUpPanelLayout slidingPanel;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivitySearch.class);
    }

    @Override
    protected int getThemeId(Theme theme) {
        return theme.getThemeResId();
    }

    @Override
    public void onBackPressed() {
        // A true result means the panel used the press itself, so the activity must not also
        // close.
        if (slidingPanel.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        // 添加面板状态监听
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        // After recreation the fragment manager restores these fragments itself. Replacing them
        // again would build fresh instances and drop their restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .commit();
        }
    }

}
