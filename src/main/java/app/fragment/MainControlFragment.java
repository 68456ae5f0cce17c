/*
 * Runs the mini player: a looping pager with one page per track, plus play/pause, next, queue and
 * a progress bar. onRefreshUi rebuilds musicList from either the play queue or the play list,
 * depending on queueMode. The adapter reads that same list for its page count and bindings, and
 * scrollToCurrent keeps the pager on currentMusic. Player callbacks and bus events update the
 * views. A user swipe plays the track on the selected page. initView must run first, because
 * onMusicChanged and onPositionChanged use progressBar without a null check.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.theme.dialog.ThemedIndexFragment;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;

import app.dialog.PlayQueueDialog;

import event.QueueChangedEvent;
import event.SwipeEnabledEvent;

import free.download.mp3.audio.music.R;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import player.DurationFormatter;
import player.PlayerController;

import theme.Theme;
import theme.ThemeManager;

import util.DrawableUtils;

import app.util.MusicPreferences;

public class MainControlFragment extends ThemedIndexFragment implements View.OnClickListener, LoopViewPager.OnPageChangeListener {

    /**
     * Shared by the fragment and the adapter. After onRefreshUi it is never empty, and a two-track
     * source becomes four pages.
     */
    private final List<Music> musicList = new ArrayList<Music>();
    private LoopViewPager pager;
    private ImageView pauseButton;
    private SeekBar progressBar;
    private MainControlAdapter adapter;
    private Music currentMusic;
    /**
     * Snapshot of the player's queue mode; onReset compares it with the live value to decide
     * whether to rebuild.
     */
    private boolean queueMode;
    /**
     * Comes from the "swipe_change_songs" preference and from SwipeEnabledEvent, and it gates both
     * the pager and the swipe hint.
     */
    private boolean swipeEnabled;

    public static MainControlFragment newInstance() {
        return new MainControlFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Both fields stay null until initView runs, so a theme applied earlier only reaches the
        // superclass.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (progressBar != null) {
            // Alpha 0x1A is about 10% opacity for the track, black on light themes and white on
            // dark ones.
            progressBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF, theme.getThemeColor(), 0));
        }
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Read before the adapter is built, because isLoopEnabled reads this field as soon as
        // pages are bound.
        swipeEnabled = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        currentMusic = PlayerController.getInstance().getCurrentMusic();
        queueMode = PlayerController.getInstance().getPlayQueue().isQueueMode();
        pager = rootView.findViewById(R.id.main_control_pager);
        adapter = new MainControlAdapter(inflater);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        pager.setEnabled(this.swipeEnabled);
        progressBar = rootView.findViewById(R.id.main_music_progress);
        progressBar.setEnabled(false);
        rootView.findViewById(R.id.main_control_next).setOnClickListener(this);
        rootView.findViewById(R.id.main_control_queue).setOnClickListener(this);
        pauseButton = rootView.findViewById(R.id.main_control_pause);
        pauseButton.setOnClickListener(this);
        // Syncs the button and the page list with the player once the adapter exists, so
        // onRefreshUi also scrolls and sets progress.
        onToggle(PlayerController.getInstance().isPlaying());
        onRefreshUi();
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("mainProgressBar".equals(tag)) {
            int color = theme.isLightTheme() ? 0x20000000 : 0x20FFFFFF;
            int progressColor = theme.getThemeColor();
            ((ProgressBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(color, progressColor, 0));
            return true;
        }
        if ("artworkImage".equals(tag)) {
            view.setBackgroundColor(theme.isLightTheme() ? 0x26000000 : 0x26FFFFFF);
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    /**
     * Uses the player's play position when it is in range and that page holds currentMusic;
     * otherwise indexOf gives the first page equal to it. Example: with pages A,B,A,B and a play
     * position of 5, the check fails and the pager goes to the first page with currentMusic.
     */
    private void scrollToCurrent() {
        int position = PlayerController.getInstance().getPlayPosition();
        if (position < 0 || position >= musicList.size() || !musicList.get(position).equals(currentMusic)) {
            position = musicList.indexOf(currentMusic);
        }
        pager.setCurrentItem(position, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_control_next:
                PlayerController.getInstance().next();
                break;
            case R.id.main_control_pause:
                PlayerController.getInstance().playOrPause();
                break;
            case R.id.main_control_queue:
                // The queue dialog is shown on the activity's fragment manager with no tag.
                PlayQueueDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, boolean byUser) {
        // Only a page change made by the user starts playback. The first such change also clears
        // the swipe hint for good: isLoopEnabled needs songSwipeEnabled, so every page then shows
        // the artist.
        if (byUser) {
            if (adapter.songSwipeEnabled) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                adapter.setSongSwipeEnabled(false);
            }
            // The page position can't serve as a play-list index, because pages may hold the queue
            // or duplicated tracks. So the page's track is looked up in the play list. Example: on
            // pages A,B,A,B, page 2 holds A and maps to A's index in the play list.
            List<Music> playList = PlayerController.getInstance().getPlayList(true);
            int index = DurationFormatter.indexOf(playList, musicList.get(position));
            PlayerController.getInstance().playMusic(null, index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onToggle(final boolean isPlaying) {
        this.pauseButton.setSelected(isPlaying);
    }

    @Override
    public void onEvent(Object event) {
        // The superclass handles the event first; this class then adds its own cases.
        super.onEvent(event);
        if (event instanceof QueueChangedEvent) {
            onRefreshUi();
        } else if (event instanceof SwipeEnabledEvent) {
            SwipeEnabledEvent swipeEvent = (SwipeEnabledEvent) event;
            swipeEnabled = swipeEvent.isEnabled();
            // Events can arrive before the view exists. Then only the flag is kept, and
            // initView reads the preference anyway.
            if (pager != null) {
                pager.setEnabled(swipeEnabled);
                // isLoopEnabled depends on swipeEnabled, so every live page redraws its artist
                // line.
                adapter.refreshItems();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the current track and position are pulled from the player, not only
        // waited for from callbacks.
        onMusicChanged(PlayerController.getInstance().getCurrentMusic());
        onPositionChanged(PlayerController.getInstance().getCurrentPosition());
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored, so the last track and progress stay on screen.
        if (music != null) {
            currentMusic = music;
            // The max is the track duration, so positions from getCurrentPosition land on the same
            // scale.
            progressBar.setMax(music.getDuration());
            // A position of -1 resets the bar to zero. Any other value keeps the bar until
            // onPositionChanged sets it.
            if (music.getPosition() == -1) {
                progressBar.setProgress(0);
            }
            scrollToCurrent();
            // Every live page is rebound, because the loop hint and the tracks may have changed;
            // each holder indexes musicList by its own position.
            List<LoopPagerAdapter.ViewHolder> viewHolders = adapter.getViewHolders();
            for (LoopPagerAdapter.ViewHolder viewHolder : viewHolders)
                ((MainControlHolder) viewHolder).bind(musicList.get(viewHolder.getPosition()), adapter.isLoopEnabled());
        }
    }

    @Override
    public void onRefreshUi() {
        PlayerController controller = PlayerController.getInstance();
        List<Music> playList = controller.getPlayList(false);
        musicList.clear();
        // In queue mode the pages come from the play queue, and the play list fetched above goes
        // unused.
        List<Music> sources = queueMode ? PlayerController.getInstance().getPlayQueue().getMusicList() : playList;
        musicList.addAll(sources);
        if (musicList.isEmpty()) {
            // A single placeholder keeps the pager with one page, so getCount is at least 1 and
            // isLoopEnabled is false.
            musicList.add(Music.createEmpty());
        } else {
            // a two-item list is repeated once, giving the pager four pages
            if (musicList.size() == 2) {
                // The copies are the same objects, so indexOf and needsUpdate match the first
                // copy.
                musicList.add(musicList.get(0));
                musicList.add(musicList.get(1));
            }
        }
        // Skipped while the adapter is null, for example when a QueueChangedEvent arrives before
        // initView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            scrollToCurrent();
            onPositionChanged(PlayerController.getInstance().getCurrentPosition());
        }
    }

    @Override
    public void onReset() {
        // Rebuilds when queue mode flips, or on every reset while in queue mode. A reset in
        // play-list mode with no flip returns without touching the pages.
        boolean nextMode = PlayerController.getInstance().getPlayQueue().isQueueMode();
        if (queueMode != nextMode) {
            queueMode = nextMode;
        } else if (!queueMode) {
            return;
        }
        onRefreshUi();
    }

    @Override
    public void onPositionChanged(int position) {
        progressBar.setProgress(position);
    }

    /**
     * One pager page. music records what the page last showed, so needsUpdate can tell whether it
     * must rebind.
     */
    private class MainControlHolder extends LoopPagerAdapter.ViewHolder implements View.OnClickListener {

        Music music;
        ImageView artworkView;
        MarqueeTextView titleView;
        MarqueeTextView artistView;

        MainControlHolder(View itemView) {
            super(itemView);
            artworkView = itemView.findViewById(R.id.artwork);
            titleView = itemView.findViewById(R.id.item_main_control_title);
            artistView = itemView.findViewById(R.id.item_main_control_artist);
            titleView.setHorizontalScrollable(false);
            artistView.setHorizontalScrollable(false);
            itemView.setOnClickListener(this);
        }

        /**
         * With looping on, the artist line shows the swipe hint instead of the artist.
         */
        void bind(Music music, boolean loopEnabled) {
            this.music = music;
            ImageLoader.displayTrack(artworkView, music);
            titleView.setText(music.getTitle());
            if (loopEnabled) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                artistView.setText(music.getArtist());
            }
        }

        /**
         * Changes only the artist line and keeps the bound track. Before any bind it falls back to
         * the literal "Artist".
         */
        void updateArtist(boolean loopEnabled) {
            if (loopEnabled) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                artistView.setText(music != null ? music.getArtist() : "Artist");
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping a page opens the player screen with an extra that marks the main control as
            // the caller, using request code 1.
            Intent intent = new Intent(activity, MusicPlayActivity.class);
            intent.putExtra("key_from_main_control", true);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * The page count and bindings all read the fragment's musicList, so a change to that list
     * shows only after notifyDataSetChanged or a rebind.
     */
    private class MainControlAdapter extends LoopPagerAdapter {

        private LayoutInflater inflater;
        private boolean songSwipeEnabled;

        MainControlAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // The hint preference is read once here; after that only setSongSwipeEnabled changes
            // the field.
            this.songSwipeEnabled = MusicPreferences.getInstance().isSlidingSwitch();
        }

        /**
         * All three must hold. Example: an empty library gives one placeholder page, so the count
         * is 1 and the hint never shows.
         */
        private boolean isLoopEnabled() {
            return songSwipeEnabled && MainControlFragment.this.swipeEnabled && getCount() > 1;
        }

        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public boolean needsUpdate(ViewHolder viewHolder) {
            MainControlHolder controlHolder = (MainControlHolder) viewHolder;
            // Compares with equals, so a page that still holds an equal track is left as it is.
            return !musicList.get(viewHolder.getPosition()).equals(controlHolder.music);
        }

        @Override
        public void updateItem(ViewHolder viewHolder) {
            // The theme is applied before binding, so a reused page picks up the current theme.
            ThemeManager.getInstance().applyTheme(viewHolder.itemView);
            Music music = musicList.get(viewHolder.getPosition());
            MainControlHolder mainControlHolder = (MainControlHolder) viewHolder;
            mainControlHolder.bind(music, isLoopEnabled());
        }

        @Override
        public ViewHolder createViewHolder(int position) {
            // The view is inflated without a parent; the pager adapter attaches it to the pager.
            return new MainControlHolder(inflater.inflate(R.layout.item_main_control_pager, null));
        }

        public void refreshItems() {
            List<LoopPagerAdapter.ViewHolder> holders = getViewHolders();
            // Only artist lines change; artwork and titles stay as bound.
            for (ViewHolder holder : holders) {
                ((MainControlHolder) holder).updateArtist(isLoopEnabled());
            }
        }

        public void setSongSwipeEnabled(boolean enable) {
            this.songSwipeEnabled = enable;
            refreshItems();
        }
    }
}
