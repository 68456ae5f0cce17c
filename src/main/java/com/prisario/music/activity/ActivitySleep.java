/*
 * Lets the user choose a sleep timer length: off, 10, 20, 30, 60 or 90 minutes, or a typed custom
 * number. It also holds what happens when the timer ends and a timer-after-play switch. Clicks and
 * typing change only the screen state in minutes and timerChanged. The timer is started by
 * applySleepTimer when the user leaves through back or the toolbar arrow. While the screen exists
 * it listens to SleepTimerManager and resets itself when the timer goes idle, except for the one
 * event it skips after changing the end action.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import player.PlayerController;
import player.SleepTimerManager;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import timer.SleepTimerCallback;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import util.EditTextUtil;
import common.StatusBarUtils;
import util.ToastUtils;

import dialog.DialogTracker;
import dialog.ListDialog;

import app.skin.ThemeViewUpdater;
import app.util.DialogFactory;
import app.util.MusicPreferences;
import app.util.ToolbarColorHelper;

import theme.ThemeManager;
import theme.Theme;

public class ActivitySleep extends BaseActivity implements View.OnClickListener,
        TextWatcher, SleepTimerManager.SleepTimerListener {

    private AppCompatRadioButton closeCheck;
    private AppCompatRadioButton check10;
    private AppCompatRadioButton check20;
    private AppCompatRadioButton check30;
    private AppCompatRadioButton check60;
    private AppCompatRadioButton check90;
    private AppCompatRadioButton customCheck;
    private EditText customEdit;
    /**
     * Preset length in minutes. A value of 0 or less checks the off row, and any value outside the
     * presets checks the custom row.
     */
    private int minutes;
    /**
     * Set once the user picks a row or edits the field. If it stays false, leaving the screen
     * starts no timer and leaves any running timer alone.
     */
    private boolean timerChanged;
    private TextView operationText;
    private SwitchCompat operationSwitch;
    /**
     * Set just before refresh() so the next onTimerStateChanged call is skipped instead of resetting
     * the screen.
     */
    private boolean suppressNextEvent;



    private void clearChecks() {
        closeCheck.setChecked(false);
        check10.setChecked(false);
        check20.setChecked(false);
        check30.setChecked(false);
        check60.setChecked(false);
        check90.setChecked(false);
        customCheck.setChecked(false);
    }

    /**
     * Closes the screen without touching the timer when nothing changed. With the custom row
     * checked, the typed text is parsed, and otherwise the preset minutes are used, including 0
     * for the off row. The result is passed to startTimer with a new callback.
     */
    private void applySleepTimer() {
        int timerMinutes = 0;
        if (timerChanged) {
            if (customCheck.isChecked()) {
                try {
                    timerMinutes = Integer.parseInt(customEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Empty or non-numeric text leaves 0, and so does "0": the screen shows an input
                // error and stays open. "45" starts a 45-minute timer.
                if (timerMinutes == 0) {
                    ToastUtils.show(this, R.string.input_error);
                    return;
                }
            } else {
                timerMinutes = minutes;
            }

            SleepTimerManager.getInstance().startTimer(this, timerMinutes, TimeUnit.MINUTES,
                    new SleepTimerCallback());
        }
        AndroidUtil.end(this);
    }

    /**
     * Checks exactly one row. For example, 45 checks the custom row, while 0 or -1 checks the off
     * row.
     */
    private void syncChecks() {
        clearChecks();
        if (minutes <= 0) {
            closeCheck.setChecked(true);
        } else if (minutes == 10) {
            check10.setChecked(true);
        } else if (minutes == 20) {
            check20.setChecked(true);
        } else if (minutes == 30) {
            check30.setChecked(true);
        } else if (minutes == 60) {
            check60.setChecked(true);
        } else if (minutes == 90) {
            check90.setChecked(true);
        } else {
            customCheck.setChecked(true);
        }

    }

    private void updateOperationText() {
        // Preference 0 shows stop playing and any other value shows exit player. The menu below
        // stores its positions in this same order.
        operationText.setText(MusicPreferences.getInstance().getAfterTimerOperation() == 0 ? R.string.sleep_stop_playing : R.string.sleep_exit_player);
    }

    private void selectCustom() {
        closeCheck.setChecked(false);
        check10.setChecked(false);
        check20.setChecked(false);
        check30.setChecked(false);
        check60.setChecked(false);
        check90.setChecked(false);
        customCheck.setChecked(true);
    }

    private void showOperationMenu() {
        List<String> items = new ArrayList<>(2);
        items.add(getString(R.string.sleep_stop_playing));
        items.add(getString(R.string.sleep_exit_player));
        ListDialog.ListDialogBuilder listBuilder = DialogFactory.createListDialogBuilder(this);
        listBuilder.items=items;
        listBuilder.selectedIndex=MusicPreferences.getInstance().getAfterTimerOperation();
        listBuilder.onItemClickListener=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                DialogTracker.reset();
                MusicPreferences.getInstance().setAfterTimerOperation(position);
                updateOperationText();
                // The flag makes onTimerStateChanged drop its next notification, so an idle report
                // after refresh does not reset the user's unsaved selection.
                suppressNextEvent = true;
                SleepTimerManager.getInstance().refresh();
            }
        };
        ListDialog.show(this, listBuilder);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The custom-minutes field is styled through the theme factory's tag handler so that it
        // follows theme changes too.
        ThemeViewUpdater viewUpdater = (ThemeViewUpdater) ThemeManager.getInstance().getThemeFactory().getTagHandler();
        viewUpdater.applyEditTextStyle(customEdit, theme);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTimerStateChanged(int state, long remaining) {
        // The first callback after a suppress is dropped whatever its state.
        if (suppressNextEvent) {
            suppressNextEvent = false;
            return;
        }
        // When the timer is idle the screen resets to off and the custom box to 15.
        if (state == SleepTimerManager.IDLE) {
            minutes = 0;
            // setText fires onTextChanged, which checks the custom row and sets timerChanged. The
            // next two lines then clear timerChanged and recheck the off row, so this order must
            // stay.
            customEdit.setText(String.valueOf(15));
            timerChanged = false;
            syncChecks();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super: applySleepTimer closes the screen itself, or keeps it open on
        // invalid custom input.
        applySleepTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sleep_item_close:
                timerChanged = true;
                minutes = 0;
                syncChecks();
                break;
            case R.id.sleep_item_10:
                timerChanged = true;
                minutes = 10;
                syncChecks();
                break;
            case R.id.sleep_item_20:
                timerChanged = true;
                minutes = 20;
                syncChecks();
                break;
            case R.id.sleep_item_30:
                timerChanged = true;
                minutes = 30;
                syncChecks();
                break;
            case R.id.sleep_item_60:
                timerChanged = true;
                minutes = 60;
                syncChecks();
                break;
            case R.id.sleep_item_90:
                timerChanged = true;
                minutes = 90;
                syncChecks();
                break;
            // The custom row only checks itself. minutes keeps the last preset, and
            // applySleepTimer reads the text field instead.
            case R.id.sleep_item_custom:
                timerChanged = true;
                selectCustom();
                break;
            case R.id.sleep_item_operation_1:
                showOperationMenu();
                break;
            case R.id.sleep_item_operation_2:
                // Flips the switch and stores the new value. Turning it off also clears the
                // player's pending stop.
                boolean afterPlay = !operationSwitch.isChecked();
                operationSwitch.setChecked(afterPlay);
                MusicPreferences.getInstance().setTimerAfterPlay(afterPlay);
                if (!afterPlay) {
                    PlayerController.getInstance().clearPendingStop();
                }
                break;

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the manager from calling back into a destroyed screen.
        SleepTimerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit made while listening, whether typed or set by code, moves the selection to
        // custom and marks a change.
        selectCustom();
        if (!timerChanged) {
            timerChanged = true;
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarColorHelper.apply(toolbar);
        // Starts from the running timer's length so that the matching row is checked.
        minutes = SleepTimerManager.getInstance().getMinutes();
        findViewById(R.id.sleep_item_close).setOnClickListener(this);
        findViewById(R.id.sleep_item_10).setOnClickListener(this);
        findViewById(R.id.sleep_item_20).setOnClickListener(this);
        findViewById(R.id.sleep_item_30).setOnClickListener(this);
        findViewById(R.id.sleep_item_60).setOnClickListener(this);
        findViewById(R.id.sleep_item_90).setOnClickListener(this);
        findViewById(R.id.sleep_item_custom).setOnClickListener(this);
        closeCheck = findViewById(R.id.sleep_item_close_check);
        check10 = findViewById(R.id.sleep_item_10_check);
        check20 = findViewById(R.id.sleep_item_20_check);
        check30 = findViewById(R.id.sleep_item_30_check);
        check60 = findViewById(R.id.sleep_item_60_check);
        check90 = findViewById(R.id.sleep_item_90_check);
        customCheck = findViewById(R.id.sleep_item_custom_check);
        customEdit = findViewById(R.id.sleep_item_custom_edit);
        syncChecks();
        //单独处理 自定义输入
        if (customCheck.isChecked())
        {
            // Filled before the text listener is added, so this value does not count as a user
            // change. For example, a running 45-minute timer shows 45 here.
            customEdit.setText(String.valueOf(minutes));
        }
        customEdit.addTextChangedListener(this);
        // Limits the custom field to four characters.
        EditTextUtil.setMaxLength(customEdit, 4);

        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        operationText = findViewById(R.id.sleep_item_operation_text);
        operationSwitch = findViewById(R.id.sleep_item_operation_check);
        updateOperationText();
        operationSwitch.setChecked(MusicPreferences.getInstance().isTimerAfterPlay());
        // Registered last, after every view it touches in onTimerStateChanged has been found.
        SleepTimerManager.getInstance().addListener(this);
    }
}
