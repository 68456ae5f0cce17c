/*
 * Drives the equalizer screen: an enable box, a horizontal list of band bars, bass and virtualizer
 * knobs, volume and volume boost bars, a balance box with left and right knobs, and a reverb
 * picker. User moves on these controls are written to the EqualizerManager and PlayerManager
 * singletons. refreshAll reads those values back as fractions and scales them by each control's
 * maximum. After initView registers the activity, equalizer changes arrive through
 * onEqualizerChanged as EqualizerState.Change events and volume changes through onVolumeChanged.
 * Both registrations are removed in onDestroy. While a control is being dragged, the scroll view
 * and the list are told not to intercept touches.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import data.PlayerManager;

import eventbus.MediaEventManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;

import equalizer.EqualizerConfig;
import equalizer.EqualizerManager;
import equalizer.EqualizerPresenter;
import equalizer.EqualizerState;

import util.FeatureChecker;

import eventbus.Subscribe;

import free.download.mp3.audio.music.R;

import common.StatusBarUtils;
import util.ViewUtils;

import app.ui.EqualizerViewStyle;
import app.ui.SelectBoxTouchHandler;

import adapter.EqualizerAdapter;

import theme.Theme;
import theme.ThemeManager;

import app.util.AppStartupUtil;
import app.util.ToolbarColorHelper;

/**
 * The activity is the one listener for all its controls, so each callback finds its source by
 * comparing references with the fields.
 */
public class ActivityEqualizer extends BaseActivity implements RotateStepBar.OnRotateChangedListener, SelectBox.OnSelectChangedListener, SeekBar.OnProgressListener, View.OnClickListener, PlayerManager.OnVolumeChangedListener {
    private EqualizerAdapter adapter;
    private SelectBox balanceBox;
    private RotateStepBar bassRotate;
    private SelectBox equalizerBox;
    private TextView equalizerText;
    private SmoothLinearLayoutManager layoutManager;
    private RotateStepBar leftRotate;
    private NestedScrollView scrollView;
    private EqualizerPresenter presenter;
    private RecyclerView recyclerView;
    private TextView reverbText;
    private RotateStepBar rightRotate;
    private SelectBoxTouchHandler touchHelper;
    private SeekBar volumeBoostSeek;
    private SelectBox volumeBoostBox;
    private SeekBar volumeSeek;
    private RotateStepBar virtualRotate;
    /**
     * Set by onRotateChanged for the left and right knobs, cleared when a touch on either begins,
     * and read on release to decide whether to save.
     */
    private boolean balanceChanging = false;

    /**
     * Keeps the vertical NestedScrollView from taking over a drag that belongs to a knob or bar.
     */
    private void requestDisallowScroll(boolean disallow) {
        this.scrollView.requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * The four panels follow the equalizer enable box, both for user taps and for programmatic
     * selection.
     */
    private void setPanelsVisible(boolean visible) {
        ViewUtils.setVisible(findViewById(R.id.equalizer_edit_parent), visible);
        ViewUtils.setVisible(findViewById(R.id.equalizer_seek_parent), visible);
        ViewUtils.setVisible(findViewById(R.id.equalizer_bass_parent), visible);
        ViewUtils.setVisible(findViewById(R.id.equalizer_reverb_layout), visible);
    }

    /**
     * Enables or disables the two balance knobs and their labels together.
     */
    private void setBalanceEnabled(boolean enabled) {
        this.leftRotate.setEnabled(enabled);
        this.rightRotate.setEnabled(enabled);
        findViewById(R.id.equalizer_left_text).setEnabled(enabled);
        findViewById(R.id.equalizer_right_text).setEnabled(enabled);
    }

    private void setVolumeBoostEnabled(boolean enabled) {
        this.volumeBoostSeek.setEnabled(enabled);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releases both parents again, so the list and the page can scroll once the drag ends.
        this.recyclerView.requestDisallowInterceptTouchEvent(false);
        requestDisallowScroll(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both the horizontal band list and the vertical scroll view are held, so neither steals
        // the drag.
        this.recyclerView.requestDisallowInterceptTouchEvent(true);
        requestDisallowScroll(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves are written back. Programmatic setProgress calls, such as those from
        // refreshAll, do not feed into the managers.
        if (fromUser) {
            // Example: progress 30 on a bar with a maximum of 100 gives 0.3.
            float percent = (float) progress / seekBar.getMax();
            if (seekBar == this.volumeSeek) {
                PlayerManager.getInstance().setVolume(percent);
            } else if (seekBar == this.volumeBoostSeek) {
                EqualizerManager.getInstance().setVolumeBoost(percent, true);
            } else {
                // Any bar other than the two volume bars is treated as a band. Its index comes
                // from the seek_bar_index tag, and EqualizerConfig.toLevel turns the fraction into
                // a level.
                EqualizerManager.getInstance().getState().setBand(((Integer) seekBar.getTag(R.id.seek_bar_index)).intValue(), EqualizerConfig.toLevel(percent));
            }
        }
    }

    @Override
    public void onVolumeChanged() {
        // While the user holds the volume bar, outside updates are skipped so the thumb does not
        // jump under the finger.
        if (this.volumeSeek.isPressed()) {
            return;
        }
        // Example: volume 0.5 on a bar with a maximum of 100 sets progress 50. The int cast
        // truncates any fraction.
        this.volumeSeek.setProgress((int) (PlayerManager.getInstance().getVolume() * this.volumeSeek.getMax()));
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        StatusBarUtils.setLightStatusBar(this, false);
    }

    public void showReverbName(int index) {
        // The index is used directly as a position in the equalizer_free_verb string array.
        this.reverbText.setText(getResources().getStringArray(R.array.equalizer_free_verb)[index]);
    }

    /**
     * Each stored fraction is multiplied by the control's own maximum. The band list is redrawn
     * only if the adapter exists.
     */
    public void refreshAll() {
        this.volumeSeek.setProgress((int) (PlayerManager.getInstance().getVolume() * this.volumeSeek.getMax()));
        this.bassRotate.setProgress((int) (EqualizerManager.getInstance().getBass() * this.bassRotate.getMax()));
        this.volumeBoostSeek.setProgress((int) (EqualizerManager.getInstance().getVolumeBoost() * this.volumeBoostSeek.getMax()));
        this.virtualRotate.setProgress((int) (EqualizerManager.getInstance().getVirtualizer() * this.virtualRotate.getMax()));
        this.volumeBoostBox.setSelected(EqualizerManager.getInstance().isVolumeBoostEnabled());
        this.balanceBox.setSelected(EqualizerManager.getInstance().isBalanceEnabled());
        this.leftRotate.setProgress((int) (EqualizerManager.getInstance().getBalanceLeft() * this.leftRotate.getMax()));
        this.rightRotate.setProgress((int) (EqualizerManager.getInstance().getBalanceRight() * this.rightRotate.getMax()));
        showReverbName(EqualizerManager.getInstance().getReverb());
        this.equalizerBox.setSelected(EqualizerManager.getInstance().isEnabled());
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The select box touch handler gets each event first. If it consumes the event, normal
        // dispatch to the views is skipped.
        return this.touchHelper.onTouch(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // All tag styling is handed to EqualizerViewStyle, and the base class is not consulted.
        return EqualizerViewStyle.applyStyle(this, tag, view);
    }

    @Override
    public void onTouchStateChanged(RotateStepBar rotateStepBar, boolean touching) {
        requestDisallowScroll(touching);
        if (rotateStepBar != this.leftRotate && rotateStepBar != this.rightRotate) {
            return;
        }
        if (!touching) {
            // Balance is only persisted when a drag actually changed it.
            if (this.balanceChanging) {
                EqualizerManager.getInstance().save();
            }
            return;
        }
        // A new touch starts unchanged, so a tap that never rotates the knob does not trigger a
        // save on release.
        this.balanceChanging = false;
    }

    @Override
    public void onClick(View v) {
        // Clicks on views with other ids are ignored.
        switch (v.getId()) {
            case R.id.equalizer_reverb_layout:
                this.presenter.onReverb();
                break;
            case R.id.equalizer_save:
                this.presenter.onSave();
                break;
            case R.id.equalizer_text_layout:
                this.presenter.onText();
                break;
            case R.id.equalizer_edit:
                this.presenter.onEdit();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu has a single Help entry. onOptionsItemSelected sends any selection to
        // the presenter's help.
        menu.add(R.string.help);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes both registrations made at the end of initView.
        MediaEventManager.getInstance().unregister(this);
        PlayerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerState.Change change) {
        EqualizerManager equalizerManager = EqualizerManager.getInstance();
        EqualizerState state = equalizerManager.getState();
        if (change.isSelectChanged()) {
            boolean enabled = equalizerManager.isEnabled();
            this.equalizerBox.setSelected(enabled);
            this.adapter.setEnabled(enabled);
        }
        if (change.isTextChanged()) {
            this.equalizerText.setText(state.getPreset().getName(this));
        }
        if (change.isListChanged() && this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.presenter.onHelp();
        return true;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.equalizer_sound_effect);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityEqualizer.this.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_equalizer);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            // Re-reads the band style from EqualizerConfig and then calls onEqualizerChanged
            // directly rather than through the event bus.
            private void refreshPreset() {
                ActivityEqualizer.this.adapter.setStyle(EqualizerConfig.getStyle());
                ActivityEqualizer.this.onEqualizerChanged(new EqualizerState.Change(false, false, false, true));
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Both handled items, and any others, return false from this listener.
                if (item.getItemId() == R.id.menu_reset) {
                    ActivityEqualizer.this.presenter.reset(ActivityEqualizer.this);
                    return false;
                }
                if (item.getItemId() != R.id.menu_type) {
                    return false;
                }
                EqualizerPresenter.showTypeDialog(ActivityEqualizer.this, () -> refreshPreset());
                return false;
            }
        });
        ToolbarColorHelper.apply(toolbar);
        // The type menu item is hidden when FeatureChecker reports no equalizer support.
        if (!FeatureChecker.isSupported(FeatureChecker.EQUALIZER)) {
            toolbar.getMenu().findItem(R.id.menu_type).setVisible(false);
        }
        this.presenter = new EqualizerPresenter(this);
        this.scrollView = findViewById(R.id.equalizer_scroll_view);
        this.equalizerText = findViewById(R.id.equalizer_text);
        View textLayout = findViewById(R.id.equalizer_text_layout);
        textLayout.setOnClickListener(this);
        this.equalizerBox = findViewById(R.id.equalizer_box);
        this.equalizerBox.setOnSelectChangedListener(this);
        this.recyclerView = findViewById(R.id.equalizer_recycler);
        this.adapter = new EqualizerAdapter(this);
        // The adapter gets its style, click listener and enabled state before it is attached. The
        // layout manager's attach runs only after the adapter is set.
        this.adapter.setStyle(EqualizerConfig.getStyle());
        this.adapter.setOnItemClickListener(this);
        this.adapter.setEnabled(EqualizerManager.getInstance().isEnabled());
        this.layoutManager = new SmoothLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.layoutManager.attach(this.recyclerView);
        this.bassRotate = findViewById(R.id.equalizer_bass_rotate);
        this.bassRotate.setOnRotateChangedListener(this);
        this.virtualRotate = findViewById(R.id.equalizer_virtual_rotate);
        this.virtualRotate.setOnRotateChangedListener(this);
        this.volumeSeek = findViewById(R.id.equalizer_volume_progress);
        this.volumeSeek.setOnSeekBarChangeListener(this);
        this.volumeBoostSeek = findViewById(R.id.equalizer_volume_boost_progress);
        this.volumeBoostSeek.setOnSeekBarChangeListener(this);
        this.volumeBoostBox = findViewById(R.id.equalizer_volume_boost_box);
        this.volumeBoostBox.setOnSelectChangedListener(this);
        this.reverbText = findViewById(R.id.equalizer_reverb);
        View reverbLayout = findViewById(R.id.equalizer_reverb_layout);
        reverbLayout.setOnClickListener(this);
        showReverbName(EqualizerManager.getInstance().getReverb());
        this.balanceBox = findViewById(R.id.equalizer_balance_box);
        this.balanceBox.setOnSelectChangedListener(this);
        this.leftRotate = findViewById(R.id.equalizer_left_rotate);
        this.leftRotate.setOnRotateChangedListener(this);
        this.rightRotate = findViewById(R.id.equalizer_right_rotate);
        this.rightRotate.setOnRotateChangedListener(this);
        onViewsCreated();
        // Listeners are attached before this sync. The seek and select callbacks write to the
        // managers only when fromUser is true.
        refreshAll();
        View editView = findViewById(R.id.equalizer_edit);
        editView.setOnClickListener(this);
        View saveView = findViewById(R.id.equalizer_save);
        saveView.setOnClickListener(this);
        // The handler works with the equalizer box, the listed outside views and the toolbar. It
        // must exist before touches arrive, because dispatchTouchEvent calls it.
        this.touchHelper = new SelectBoxTouchHandler(this);
        this.touchHelper.setSelectBox(this.equalizerBox);
        this.touchHelper.addOutsideViews(textLayout, this.recyclerView, editView, saveView, reverbLayout, this.bassRotate, this.virtualRotate);
        this.touchHelper.setToolbar(toolbar);
        // Initial sync of the enable state, the preset name and the band list, run before the
        // activity registers for bus events.
        onEqualizerChanged(new EqualizerState.Change(true, true, false, true));
        MediaEventManager.getInstance().register(this);
        PlayerManager.getInstance().addListener(this);
        applyTheme(ThemeManager.getInstance().getTheme());
        // The visit is recorded only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            AppStartupUtil.recordVisit(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    public void onRotateChanged(RotateStepBar rotateStepBar, int progress) {
        // Example: step 5 of a maximum of 10 gives 0.5. Bass and virtualizer values are passed on
        // at once. Balance values only mark a change here; the save happens when the knob is
        // released.
        float percent = (float) progress / rotateStepBar.getMax();
        if (rotateStepBar == this.bassRotate) {
            EqualizerManager.getInstance().setBass(percent, true);
            return;
        }
        if (rotateStepBar == this.virtualRotate) {
            EqualizerManager.getInstance().setVirtualizer(percent, true);
            return;
        }
        if (rotateStepBar == this.leftRotate) {
            this.balanceChanging = true;
            EqualizerManager.getInstance().setBalanceLeft(percent);
            return;
        }
        if (rotateStepBar == this.rightRotate) {
            this.balanceChanging = true;
            EqualizerManager.getInstance().setBalanceRight(percent);
        }
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
        if (this.equalizerBox == selectBox) {
            setPanelsVisible(selected);
            if (fromUser) {
                EqualizerManager.getInstance().setEnabled(selected, true);
                return;
            }
            return;
        }
        if (this.volumeBoostBox == selectBox) {
            setVolumeBoostEnabled(selected);
            if (fromUser) {
                EqualizerManager.getInstance().setVolumeBoostEnabled(selected, true);
                return;
            }
            return;
        }
        if (this.balanceBox == selectBox) {
            setBalanceEnabled(selected);
            if (fromUser) {
                EqualizerManager.getInstance().setBalanceEnabled(selected, true);
            }
        }
    }
}
