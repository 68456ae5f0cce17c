/*
 * Drives the PlayerController singleton over a library imported from Host.TRACKS. The idle helper
 * advances the main looper's clock, so playback, track ends and the sleep timer happen without
 * real waiting. A MusicThemeListener records track changes, play state and events in heard, and
 * tests compare that list in order. Host.runServices follows the first play in tests that check
 * play state or timing, and Host.settle follows work that must be stored. The tests cover queueing
 * a set, play and loop modes, queue edits that outlast a new instance, favourites, speed and
 * pitch, the sleep timer and play history.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prisario.music.Host;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.theme.dialog.MusicThemeListener;
import app.util.MusicPreferences;
import data.PlayerManager;
import playmode.PlayControlUtil;
import theme.Theme;
import timer.SleepTimerCallback;

@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {

    private PlayerManager manager;
    private PlayerController controller;
    private final List<String> heard = new ArrayList<>();

    /**
     * Only three hooks record anything; events are recorded by their class name, for example
     * TempoInfo.
     */
    private final MusicThemeListener listener = new MusicThemeListener() {
        @Override
        public void onMusicChanged(Music music) {
            heard.add("music " + music.getTitle());
        }

        @Override
        public void onRefreshUi() {
        }

        @Override
        public void applyTheme(Theme theme) {
        }

        @Override
        public void onToggle(boolean isPlaying) {
            heard.add(isPlaying ? "playing" : "paused");
        }

        @Override
        public void onEvent(Object event) {
            heard.add(event.getClass().getSimpleName());
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onPositionChanged(int position) {
        }
    };

    @Before
    public void setUp() throws Exception {
        manager = Host.importTracks(Host.TRACKS);
        controller = PlayerController.getInstance();
        controller.registerListener(listener);
        // heard later holds single entries, so registering the same listener twice does not make
        // it fire twice.
        controller.registerListener(listener);
    }

    private List<Music> songs() {
        return manager.getMusicsOf(new MusicSet(-1));
    }

    private String current() {
        return controller.getCurrentMusic().getTitle();
    }

    /**
     * Moves the looper's clock forward by ms and runs whatever falls due; idle(0) runs only what
     * is already due.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    @Test
    public void playingASetFromATrackQueuesTheSetAndPlaysTheTrack() throws Exception {
        MusicSet album = new MusicSet(-5, "Morning", 0);
        List<Music> tracks = manager.getMusicsOf(album);
        // Passing the set, its tracks and the chosen track queues the whole set and starts at the
        // chosen one.
        controller.playMusic(album, tracks, tracks.get(1));
        Host.runServices();
        idle(0);
        assertEquals(Arrays.asList("Blue Sky", "Rain"), titles(controller.getPlayList(false)));
        assertEquals("Rain", current());
        assertTrue(controller.isPlaying());
        // One track change, then one play state, with no repeats from the double registration.
        assertEquals(Arrays.asList("music Rain", "playing"), heard);
        idle(3000);
        // After 3000ms of looper time the position has moved at least 2500ms.
        assertTrue(controller.getCurrentPosition() >= 2500);
    }

    @Test
    public void commandsFollowTheLoopAndShuffleModes() throws Exception {
        controller.playMusic(songs(), 0);
        Host.runServices();
        idle(0);
        controller.pause();
        assertFalse(controller.isPlaying());
        controller.playOrPause();
        assertTrue(controller.isPlaying());
        controller.seekTo(60000);
        idle(0);
        assertTrue(controller.getCurrentPosition() >= 60000);
        // From the first track, previous wraps to the last track, Rain, and next wraps back to
        // Blue Sky.
        controller.previous();
        assertEquals("Rain", current());
        controller.next();
        assertEquals("Blue Sky", current());

        // At the end of the list, loop all goes round and no loop stops on the first track.
        controller.playMusic(null, 3);
        // A null list replays index 3 of the current queue, which is Rain. After 301s the mode in
        // force has gone round to the first track.
        idle(301000);
        assertEquals("Blue Sky", current());
        // The mode packs order and loop into one number: the tens digit is the order and the units
        // digit is the loop.
        controller.setPlayMode(PlayerController.IN_ORDER * 10 + PlayerController.LOOP_OFF);
        controller.playMusic(null, 3);
        idle(301000);
        assertEquals("Blue Sky", current());
        // With loop off, playback stops at the end of the queue and leaves the first track current
        // but paused.
        assertFalse(controller.isPlaying());
        controller.setPlayMode(PlayControlUtil.nextLoopMode());
        // From loop off, the next loop mode is LOOP_ALL, and it is saved to preferences.
        assertEquals(PlayerController.LOOP_ALL, MusicPreferences.getInstance().getLoopMode());
        controller.setPlayMode(PlayControlUtil.nextLoopMode());
        controller.playMusic(null, 2);
        idle(166000);
        // Under the loop mode that follows LOOP_ALL, Night Drive is still current 166s after it
        // starts.
        assertEquals("Night Drive", current());

        // Shuffle plays every track once before one comes again, starting from the current one.
        controller.setPlayMode(PlayControlUtil.nextShuffleMode());
        // Shuffle switches the play queue into queue mode.
        assertTrue(controller.getPlayQueue().isQueueMode());
        HashSet<String> played = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            played.add(current());
            controller.next();
        }
        assertEquals(4, played.size());
        // Four nexts visit four different titles and come back to Night Drive, the track the
        // shuffle started from.
        assertEquals("Night Drive", current());
    }

    @Test
    public void queueEditsKeepTheCurrentTrackAndComeBackAfterARestart() throws Exception {
        List<Music> songs = songs();
        // Queues the first two tracks and plays the second one, Echo.
        controller.playMusic(songs.subList(0, 2), 1);
        // Only tracks not yet in the queue are appended.
        controller.addToQueue(songs);
        assertEquals(Arrays.asList("Blue Sky", "Echo", "Night Drive", "Rain"), titles(controller.getPlayList(false)));
        // playNext moves a track that is already queued to just after the current track.
        controller.playNext(songs.get(3));
        assertEquals(Arrays.asList("Blue Sky", "Echo", "Rain", "Night Drive"), titles(controller.getPlayList(false)));
        controller.playNext(songs.get(2));
        assertEquals(Arrays.asList("Blue Sky", "Echo", "Night Drive", "Rain"), titles(controller.getPlayList(false)));
        controller.removeFromQueue(0);
        // Removing the entry before the current track moves the play position down from 1 to 0, so
        // Echo stays current.
        assertEquals(0, controller.getPlayPosition());
        assertEquals("Echo", current());
        // Here moveMusic turns Echo, Night Drive, Rain into Rain, Night Drive, Echo, and the play
        // position follows Echo to 2.
        controller.moveMusic(0, 2);
        assertEquals(Arrays.asList("Rain", "Night Drive", "Echo"), titles(controller.getPlayList(false)));
        assertEquals(2, controller.getPlayPosition());
        // Removing the current track, which is last, makes Night Drive, now last, the current
        // track.
        controller.removeFromQueue(controller.getCurrentMusic());
        assertEquals("Night Drive", current());
        controller.saveQueue();
        // settle lets the saved queue be stored before the restart below reads it.
        Host.settle();

        // Clearing the private static field makes getInstance build a new controller, which has to
        // restore the queue and the current track from storage.
        Field instance = PlayerController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PlayerController restarted = PlayerController.getInstance();
        assertEquals(Arrays.asList("Rain", "Night Drive"), titles(restarted.getPlayList(false)));
        assertEquals("Night Drive", restarted.getCurrentMusic().getTitle());
        // getMusicAt(-1) also returns the saved current track.
        assertEquals("Night Drive", manager.getMusicAt(-1).getTitle());
    }

    @Test
    public void favouriteToggleChangesTheLibraryAndTheQueue() {
        controller.playMusic(songs(), 0);
        Music rain = songs().get(3);
        // Adding to favourites returns true and puts Rain into set 1.
        assertTrue(controller.toggleFavorite(rain));
        assertEquals(Arrays.asList("Rain"), titles(manager.getMusicsOf(new MusicSet(1))));
        // The queue's own copy of Rain is marked as a favourite too.
        assertTrue(controller.getPlayList(false).get(3).isFavorite());
        // Toggling through the queue's copy returns false and empties set 1.
        assertFalse(controller.toggleFavorite(controller.getPlayList(false).get(3)));
        assertEquals(0, manager.getSongCount(1));
        assertFalse(controller.isFavorite(rain));
    }

    @Test
    public void speedAndPitchAreSetResetAndAnnounced() {
        // Progress 0.75 maps to speed 1.5, and a pitch progress 3/24 above the middle formats as
        // +3.
        controller.setSpeed(PlaybackState.progressToSpeed(0.75f));
        controller.setPitch(PlaybackState.progressToPitch(0.5f + 3 / 24f));
        assertEquals(1.5f, controller.getSpeed(), 0.001f);
        PlaybackState.TempoInfo info = PlaybackState.getTempoInfo();
        assertEquals(0.75f, info.getSpeedProgress(), 0.001f);
        assertEquals("+3", PlaybackState.formatPitch(info.getPitchProgress()));
        assertEquals("1.5", PlaybackState.formatSpeed(info.getSpeedProgress()));
        controller.setSpeed(1.0f);
        // Speed 1.0 maps back to progress 0.5 and is saved to preferences.
        assertEquals(0.5f, PlaybackState.getTempoInfo().getSpeedProgress(), 0.001f);
        assertEquals(1.0f, MusicPreferences.getInstance().getPlaySpeed(), 0.001f);
        // Each of the three setter calls announces one TempoInfo event.
        assertEquals(Arrays.asList("TempoInfo", "TempoInfo", "TempoInfo"), heard);
    }

    @Test
    public void sleepTimerTicksCancelsAndStopsPlaying() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SleepTimerManager timer = SleepTimerManager.getInstance();
        List<Integer> states = new ArrayList<>();
        SleepTimerManager.SleepTimerListener timerListener = (state, remaining) -> states.add(state);
        // The timer is a singleton, so the listener is removed in finally to keep it from hearing
        // later tests.
        timer.addListener(timerListener);
        try {
            controller.playMusic(songs(), 3);
            Host.runServices();
            timer.startTimer(app, 1, TimeUnit.MINUTES, new SleepTimerCallback());
            assertEquals(1, timer.getMinutes());
            idle(2000);
            // Two seconds into a one-minute timer, at most 60000 - 2000 = 58000ms remain.
            assertTrue(timer.getRemaining() <= 58000);
            // Starting with zero minutes cancels the timer and returns it to IDLE.
            timer.startTimer(app, 0, TimeUnit.MINUTES, new SleepTimerCallback());
            assertEquals(SleepTimerManager.IDLE, timer.getState());
            timer.startTimer(app, 1, TimeUnit.MINUTES, new SleepTimerCallback());
            idle(61000);
            // After 61 seconds the timer has finished and playback is paused.
            assertEquals(SleepTimerManager.FINISHED, timer.getState());
            assertFalse(controller.isPlaying());
            // The first timer reports RUNNING three times before the cancel reports IDLE, and the
            // last report of all is FINISHED.
            assertEquals(Arrays.asList(SleepTimerManager.RUNNING, SleepTimerManager.RUNNING, SleepTimerManager.RUNNING,
                    SleepTimerManager.IDLE, SleepTimerManager.RUNNING), states.subList(0, 5));
            assertEquals(Integer.valueOf(SleepTimerManager.FINISHED), states.get(states.size() - 1));

            // With "after play" the stop waits for the end of the song.
            MusicPreferences.getInstance().setTimerAfterPlay(true);
            // Track 2 keeps playing past the end of the minute and stops only within a further
            // 120s, still on Night Drive.
            controller.playMusic(null, 2);
            timer.startTimer(app, 1, TimeUnit.MINUTES, new SleepTimerCallback());
            idle(61000);
            assertTrue(controller.isPlaying());
            idle(120000);
            assertFalse(controller.isPlaying());
            assertEquals("Night Drive", current());
        } finally {
            timer.removeListener(timerListener);
        }
    }

    @Test
    public void playingATrackCountsInRecentAndMostPlayed() throws Exception {
        // Playing positions 1, 3 and 1 plays Echo, Rain, then Echo.
        for (int place : new int[]{1, 3, 1}) {
            controller.playMusic(songs(), place);
            Host.settle();
            // The sleep keeps play times apart so the recent order is fixed.
            Thread.sleep(5);
        }
        List<Music> recent = manager.getMusicsOf(new MusicSet(-2));
        // Echo was played last and most often, so it leads both lists.
        assertEquals(Arrays.asList("Echo", "Rain"), titles(recent));
        assertEquals(Arrays.asList("Echo", "Rain"), titles(manager.getMusicsOf(new MusicSet(-11))));
    }
}
