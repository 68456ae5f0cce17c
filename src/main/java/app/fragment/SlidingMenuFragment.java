/*
 * Drives the side drawer menu: library counts, sleep timer text, equalizer preset name and a list
 * of menu actions. initView binds the views and registers with the drawer (only inside
 * MainActivity), SleepTimerManager and MediaEventManager. It then pushes the current state through
 * the same handlers that later updates use. onDestroyView undoes those registrations.
 * loadInBackground builds the three counts that onDataLoaded writes into the views, and onClick
 * maps each item id to a screen or action.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.theme.dialog.ThemedIndexFragment;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityAlbum;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.QueueListActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.view.MaskImageView;
import com.lb.library.AndroidUtil;

import effect.EqualizerRefreshEvent;

import equalizer.Equalizer;
import equalizer.EqualizerManager;

import event.HiddenFolderEvent;

import eventbus.Subscribe;

import exit.ExitHelper;

import free.download.mp3.audio.music.R;

import appwall.AppWallManager;

import data.PlayerManager;

import player.DurationFormatter;
import player.SleepTimerManager;

import eventbus.MediaEventManager;

import theme.Theme;

import util.ViewUtils;

import app.util.AppStartupUtil;
import app.util.MusicPreferences;

public class SlidingMenuFragment extends ThemedIndexFragment implements View.OnClickListener, SleepTimerManager.SleepTimerListener, DrawerLayout.DrawerListener {

    private ImageView titleImage;
    private View albumItem;
    private TextView trackCountView;
    private TextView albumCountView;
    private TextView artistCountView;
    private TextView sleepTimeView;
    private TextView equalizerTipsView;
    private AppWallSidebarAnimLayout giftWallLayout;
    /**
     * Stays null unless the host is a MainActivity, so every use checks for null.
     */
    private DrawerLayout drawerLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // albumItem and titleImage must already be bound from initView when this runs.
        if (theme.isDarkTheme()) {
            // Dark themes get a transparent album row and a title image at 80% opacity.
            albumItem.setBackgroundColor(Color.TRANSPARENT);
            titleImage.setAlpha(0.8f);
        } else {
            // Other themes tint the album row with white at alpha 0x05 when isLight is true, else
            // black at alpha 0x1A.
            albumItem.setBackgroundColor(theme.isLight() ? 0x05FFFFFF : 0x1A000000);
            titleImage.setAlpha(1.0f);
        }
    }

    @Override
    protected Object loadInBackground(Object arg) {
        // Array positions 0, 1 and 2 feed the track, album and artist count views in onDataLoaded.
        return new int[]{
                PlayerManager.getInstance().getCount(-1),
                PlayerManager.getInstance().getCount(-5),
                PlayerManager.getInstance().getCount(-4)
        };
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The gift wall animation restarts each time the drawer opens. This listener is registered
        // only under MainActivity.
        giftWallLayout.refreshAnimation();
    }

    @Override
    public void onTimerStateChanged(int state, long remaining) {
        // RUNNING shows the remaining time. FINISHED shows the stop text when the after-timer
        // setting is 0 and the exit text for any other value. IDLE clears the text, and any other
        // state leaves it as it is.
        switch (state) {
            case SleepTimerManager.RUNNING:
                sleepTimeView.setText(DurationFormatter.format(remaining));
                break;
            case SleepTimerManager.FINISHED:
                if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
                    sleepTimeView.setText(R.string.sleep_end_stop);
                } else {
                    sleepTimeView.setText(R.string.sleep_end_exit);
                }
                break;
            case SleepTimerManager.IDLE:
                sleepTimeView.setText("");
                break;
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("leftBackground".equals(tag)) {
            if (view instanceof MaskImageView) {
                ((MaskImageView) view).setImageDrawable(theme.getBackgroundDrawable());
            }
            // Returns true even for a view that is not a MaskImageView, so the superclass never
            // handles this tag.
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        giftWallLayout = rootView.findViewById(R.id.sliding_gift_wall);
        if (activity instanceof MainActivity) {
            drawerLayout = ((MainActivity) activity).getDrawerLayout();
            drawerLayout.addDrawerListener(this);
        }

        albumItem = rootView.findViewById(R.id.sliddingmenu_album);
        titleImage = rootView.findViewById(R.id.sliding_title);
        trackCountView = rootView.findViewById(R.id.sliding_track_count);
        albumCountView = rootView.findViewById(R.id.sliding_album_count);
        artistCountView = rootView.findViewById(R.id.sliding_artist_count);
        rootView.findViewById(R.id.slidingmenu_queue).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_sleep).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_drive).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_folders).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_skin).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        // The gift wall item opens through AppWallManager with the fragment's context, not the
        // activity.
        rootView.findViewById(R.id.slidingmenu_giftwall).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);

        sleepTimeView = rootView.findViewById(R.id.slidingmenu_sleep_surplus_time);
        equalizerTipsView = rootView.findViewById(R.id.sliding_menu_equalizer_tips);
        // Runs before the listeners below are registered, so it is not triggered by their first
        // callbacks.
        onReset();
        SleepTimerManager.getInstance().addListener(this);
        // Right after registering, the timer text gets the current state, so it is correct before
        // any change is reported.
        onTimerStateChanged(
                SleepTimerManager.getInstance().getState(), SleepTimerManager.getInstance().getRemaining());
        // The default is true when the preference is missing.
        boolean hiddenFolderEnabled = MusicPreferences.getInstance().getBoolean("show_hidden_folders", true);
        // A HiddenFolderEvent built from the preference goes through onEvent, so startup and later
        // events share one visibility rule.
        onEvent(new HiddenFolderEvent(hiddenFolderEnabled));
        onRefreshUi();
        // A built change event passes the current equalizer state through onEqualizerChanged to
        // fill the preset text at startup.
        onEqualizerChanged(new Equalizer.ChangeEvent(true, false, false, false));
        // Registration comes last, after all views are bound, so subscribed handlers find non-null
        // views.
        MediaEventManager.getInstance().register(this);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // Indexes follow the order built in loadInBackground.
        int[] counts = (int[]) result;
        trackCountView.setText(String.valueOf(counts[0]));
        albumCountView.setText(String.valueOf(counts[1]));
        artistCountView.setText(String.valueOf(counts[2]));
    }

    @Override
    public void onRefreshUi() {
        reloadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slidingmenu_drive:
                ActivityDriveMode.startDriveMode(activity);
                break;
            case R.id.slidingmenu_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.slidingmenu_giftwall:
                AppWallManager.getInstance().openGiftWall(getContext());
                break;
            case R.id.slidingmenu_folders:
                // The album screen opens with the set id -6 as its extra.
                activity.startActivity(new Intent(activity, ActivityAlbum.class).putExtra("KEY_MUSIC_SET_ID", -6));
                break;
            case R.id.slidingmenu_hidden_folders:
                // Hidden folders and the queue go through AppStartupUtil.checkThen with a
                // Runnable, and quitting goes through AppStartupUtil.confirm. The other items
                // start directly.
                AppStartupUtil.checkThen(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityHiddenFolders.start(activity);
                    }
                });
                break;
            case R.id.slidingmenu_queue:
                AppStartupUtil.checkThen(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.start(activity, QueueListActivity.class);
                    }
                });
                break;
            case R.id.slidingmenu_quit:
                AppStartupUtil.confirm(activity, new Runnable() {
                    @Override
                    public void run() {
                        new ExitHelper().exit();
                    }
                });
                break;
            case R.id.slidingmenu_scan:
                ScanMusicActivity.start(activity, true);
                break;
            case R.id.slidingmenu_setting:
                AndroidUtil.start(activity, SettingActivity.class);
                break;
            case R.id.slidingmenu_skin:
                AndroidUtil.start(activity, ActivityTheme.class);
                break;
            case R.id.slidingmenu_sleep:
                Intent intent = new Intent(activity, ActivitySleep.class);
                // Starting from the activity sends the result, request code 20, to the activity's
                // onActivityResult, not to this fragment.
                activity.startActivityForResult(intent, 20);
                break;
            case R.id.slidingmenu_widget:
                AndroidUtil.start(activity, ActivityWidget.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes every registration made in initView before the view is torn down.
        MediaEventManager.getInstance().unregister(this);
        SleepTimerManager.getInstance().removeListener(this);
        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Subscribe
    public void onEqualizerChanged(Equalizer.ChangeEvent event) {
        Equalizer equalizer = EqualizerManager.getInstance().getEqualizer();
        if (event.isEnableChanged() || event.isPresetChanged()) {
            equalizerTipsView.setText(EqualizerManager.getInstance().isEnabled()
                    ? equalizer.getPreset().getName(activity) : "");
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // A null rootView skips the visibility change; the item shows only when the event's
        // isHidden is false.
        if (event instanceof HiddenFolderEvent) {
            HiddenFolderEvent hiddenFolderEvent = (HiddenFolderEvent) event;
            if (rootView != null) {
                ViewUtils.setVisible(
                        rootView.findViewById(R.id.slidingmenu_hidden_folders), !hiddenFolderEvent.isHidden());
            }
        } else if (event instanceof EqualizerRefreshEvent) {
            // A refresh event rebuilds the text from the live equalizer state, whatever changed.
            if (EqualizerManager.getInstance().isEnabled()) {
                Equalizer equalizer = EqualizerManager.getInstance().getEqualizer();
                equalizerTipsView.setText(equalizer.getPreset().getName(activity));
            } else {
                equalizerTipsView.setText("");
            }
        }
    }
}
