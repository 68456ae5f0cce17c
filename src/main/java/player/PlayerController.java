package player;

import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import app.theme.dialog.MusicThemeListener;
import app.util.MusicPreferences;
import common.AppContext;
import data.BackgroundExecutor;
import data.PlayerManager;
import service.MusicPlayService;
import service.ServiceController;

/**
 * The front of the player: it keeps the play queue, the current track, the play mode, speed and pitch, and hands
 * playback to MusicPlayService, which owns the MediaPlayer. The screens register here as listeners and hear of
 * every change on the main thread. Commands may come from any thread.
 * <p>
 * A play mode is one number: the shuffle mode (IN_ORDER or SHUFFLE) times 10 plus the loop mode (LOOP_OFF,
 * LOOP_ALL or LOOP_ONE). The queue keeps its order; in shuffle mode the tracks play in a random order of their
 * own. The queue, the current track and its position are saved, and come back at the next start.
 */
public class PlayerController implements PlayerManager.OnVolumeChangedListener {

    public static final int IN_ORDER = 1;
    public static final int SHUFFLE = 2;
    public static final int LOOP_OFF = 0;
    public static final int LOOP_ALL = 1;
    public static final int LOOP_ONE = 2;

    private static final int TICK = 500;

    private static PlayerController instance;

    private final CopyOnWriteArrayList<MusicThemeListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;

    private final List<Music> queue = new ArrayList<>();
    /** The queue's places in play order. */
    private final List<Integer> order = new ArrayList<>();
    private int index = -1;
    private MusicSet source;
    private boolean playing;
    private int position;
    private float speed;
    private float pitch;
    private int fadeDuration;
    private Runnable pendingStop;
    private MusicPlayService service;

    /**
     * Holds a list of tracks for the player's pagers.
     */
    public static class Queue {

        private final boolean mode;
        private final List<Music> musics;

        Queue(boolean mode, List<Music> musics) {
            this.mode = mode;
            this.musics = musics;
        }

        /**
         * Whether the tracks are in shuffled play order rather than the queue's.
         */
        public boolean isQueueMode() {
            return mode;
        }

        /**
         * Whether the queue is an album, whose covers the play screen turns through.
         */
        public boolean isEnabled() {
            return mode;
        }

        public List<Music> getMusicList() {
            return musics;
        }
    }

    private PlayerController() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        queue.addAll(PlayerManager.getInstance().loadQueue());
        int[] progress = preferences.getMusicProgress();
        index = queue.isEmpty() ? -1 : progress[0] >= 0 && progress[0] < queue.size() ? progress[0] : 0;
        position = progress[1];
        speed = preferences.getPlaySpeed();
        pitch = preferences.getPlayPitch();
        fadeDuration = preferences.getBoolean("gapless_playback", true) ? 0 : preferences.getInt("fade_duration", 3000);
        buildOrder();
        PlayerManager.getInstance().addListener(this);
    }

    public static synchronized PlayerController getInstance() {
        if (instance == null) {
            instance = new PlayerController();
        }
        return instance;
    }

    // ---------------------------------------------------------------- listeners

    /**
     * Adds the listener; one already registered is not added again.
     */
    public void registerListener(MusicThemeListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterListener(MusicThemeListener listener) {
        listeners.remove(listener);
    }

    /**
     * A copy of the registered listeners, in the order they registered.
     */
    public List<MusicThemeListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Hands the event to every listener's onEvent on the main thread.
     */
    public void postEvent(Object event) {
        each(listener -> listener.onEvent(event));
    }

    /**
     * Called after the listeners have taken a new theme. Nothing the player shows outside the screens follows
     * the theme, so there is nothing more to update.
     */
    public void notifyThemeChanged() {
    }

    /**
     * Tells every listener that the library or its sets changed.
     */
    public void notifyDataChanged() {
        each(MusicThemeListener::onRefreshUi);
    }

    /**
     * Tells every listener that the track changed, and that it is the current one again when it is, so the
     * screens of the playing track show it anew.
     */
    public void notifyMusicChanged(Music music) {
        notifyDataChanged();
        Music current = getCurrentMusic();
        if (current.equals(music)) {
            each(listener -> listener.onMusicChanged(current));
        }
    }

    private interface Call {
        void on(MusicThemeListener listener);
    }

    /**
     * Calls every listener on the main thread: at once when called there, posted otherwise.
     */
    private void each(Call call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (MusicThemeListener listener : listeners) {
                call.on(listener);
            }
        } else {
            mainHandler.post(() -> each(call));
        }
    }

    // ---------------------------------------------------------------- state

    /**
     * The current track, or an empty placeholder (id -1) when the queue is empty.
     */
    public synchronized Music getCurrentMusic() {
        return index >= 0 ? queue.get(index) : Music.createEmpty();
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * The current track's place in the queue, -1 when the queue is empty.
     */
    public synchronized int getPlayPosition() {
        return index;
    }

    /**
     * How far the current track has played, in ms.
     */
    public synchronized int getCurrentPosition() {
        return service != null ? service.getPosition() : position;
    }

    public synchronized int getMusicCount() {
        return queue.size();
    }

    /**
     * The queue in its order. With live false the list is a copy that the caller may change; with live true it
     * is the queue itself, to be read only.
     */
    public synchronized List<Music> getPlayList(boolean live) {
        return live ? queue : new ArrayList<>(queue);
    }

    /**
     * The queue in play order, which differs from the queue's own in shuffle mode.
     */
    public synchronized Queue getPlayQueue() {
        List<Music> musics = new ArrayList<>();
        for (int place : order) {
            musics.add(queue.get(place));
        }
        return new Queue(MusicPreferences.getInstance().getRandomMode() == SHUFFLE, musics);
    }

    /**
     * The queue for the play screen's covers; it is enabled while the queue is one album.
     */
    public synchronized Queue getAlbumQueue() {
        return new Queue(source != null && source.getId() == -5, new ArrayList<>(queue));
    }

    /**
     * Whether the track is a favourite, as the queue's copy of it says.
     */
    public synchronized boolean isFavorite(Music music) {
        int place = queue.indexOf(music);
        return place >= 0 ? queue.get(place).isFavorite() : music != null && music.isFavorite();
    }

    public synchronized float getSpeed() {
        return speed;
    }

    public synchronized float getPitch() {
        return pitch;
    }

    // ---------------------------------------------------------------- playback

    /**
     * Plays the current track from where it stopped; a track played from its start counts as played.
     */
    public void play() {
        synchronized (this) {
            if (index < 0 || playing) {
                return;
            }
            playing = true;
            if (getCurrentPosition() == 0) {
                BackgroundExecutor.execute(recordPlay(queue.get(index)));
            }
            if (service != null) {
                service.setPlaying(true, fadeDuration);
            } else {
                startService();
            }
        }
        playStateChanged();
    }

    public void pause() {
        synchronized (this) {
            if (!playing) {
                return;
            }
            playing = false;
            if (service != null) {
                position = service.getPosition();
                service.setPlaying(false, fadeDuration);
            }
        }
        playStateChanged();
        saveProgress();
    }

    public void playOrPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Plays the next track in play order; after the last one the first follows.
     */
    public void next() {
        synchronized (this) {
            if (index < 0) {
                return;
            }
            int place = order.indexOf(index) + 1;
            open(order.get(place < order.size() ? place : 0), true);
        }
    }

    /**
     * Plays the track before the current one in play order; before the first comes the last.
     */
    public void previous() {
        synchronized (this) {
            if (index < 0) {
                return;
            }
            int place = order.indexOf(index) - 1;
            open(order.get(place >= 0 ? place : order.size() - 1), true);
        }
    }

    /**
     * Moves the current track to a time, in ms.
     */
    public void seekTo(int ms) {
        synchronized (this) {
            position = Math.max(0, ms);
            if (service != null) {
                service.seekTo(position);
            }
        }
        each(listener -> listener.onPositionChanged(ms));
    }

    /**
     * Moves the current track forward by a number of ms, or back by a negative one.
     */
    public void seekBy(int deltaMs) {
        int duration = getCurrentMusic().getDuration();
        seekTo(Math.min(Math.max(0, getCurrentPosition() + deltaMs), duration));
    }

    /**
     * Plays the track at a place of the queue; a list other than null becomes the queue first.
     */
    public void playMusic(List<Music> list, int place) {
        synchronized (this) {
            if (list != null) {
                setQueue(list, null);
            }
            if (place >= 0 && place < queue.size()) {
                open(place, true);
            }
        }
    }

    /**
     * Plays the track; a list other than null becomes the queue first. A track that the queue does not hold is
     * added to its end.
     */
    public void playMusic(List<Music> list, Music music) {
        synchronized (this) {
            if (list != null) {
                setQueue(list, null);
            }
            if (!queue.contains(music)) {
                queue.add(music);
                buildOrder();
                notifyQueueChanged();
            }
            open(queue.indexOf(music), true);
        }
    }

    /**
     * Makes the tracks of a set the queue and plays one of them.
     */
    public void playMusic(MusicSet set, List<Music> list, Music music) {
        synchronized (this) {
            setQueue(list, set);
            int place = queue.indexOf(music);
            open(place >= 0 ? place : 0, true);
        }
    }

    /**
     * Turns shuffle on and plays the set's tracks in a random order; a null list is read from the library.
     */
    public void shufflePlay(MusicSet set, List<Music> list) {
        List<Music> musics = list != null ? list : PlayerManager.getInstance().getMusicsOf(set);
        if (musics.isEmpty()) {
            return;
        }
        MusicPreferences.getInstance().setRandomMode(SHUFFLE);
        synchronized (this) {
            setQueue(musics, set);
            open(order.get(0), true);
        }
        each(MusicThemeListener::onReset);
    }

    /**
     * Makes the track current without playing it.
     */
    public void setPlayingMusic(Music music) {
        synchronized (this) {
            int place = queue.indexOf(music);
            if (place < 0) {
                return;
            }
            open(place, false);
        }
    }

    /**
     * Stops playing when the current track ends, and then runs the action; clearPendingStop takes it back.
     */
    public synchronized void setPendingStop(Runnable action) {
        pendingStop = action;
    }

    public synchronized void clearPendingStop() {
        pendingStop = null;
    }

    /**
     * Sets the shuffle and loop modes (shuffle mode times 10 plus loop mode); the listeners' onReset follows.
     */
    public void setPlayMode(int mode) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        preferences.setRandomMode(mode / 10);
        preferences.setLoopMode(mode % 10);
        synchronized (this) {
            buildOrder();
        }
        each(MusicThemeListener::onReset);
    }

    /**
     * How long the volume fades in when playing starts and out when it pauses, in ms; 0 for none.
     */
    public synchronized void setFadeDuration(int ms) {
        fadeDuration = ms;
    }

    /**
     * Sets and keeps the playback speed (1 is normal).
     */
    public void setSpeed(float speed) {
        synchronized (this) {
            this.speed = speed;
            if (service != null) {
                service.setTempo(speed, pitch);
            }
        }
        MusicPreferences.getInstance().setPlaySpeed(speed);
        postEvent(new PlaybackState.TempoInfo(PlaybackState.speedToProgress(speed),
                PlaybackState.pitchToProgress(getPitch()), true, false));
    }

    /**
     * Sets and keeps the pitch factor (1 is unchanged).
     */
    public void setPitch(float pitch) {
        synchronized (this) {
            this.pitch = pitch;
            if (service != null) {
                service.setTempo(speed, pitch);
            }
        }
        MusicPreferences.getInstance().setPlayPitch(pitch);
        postEvent(new PlaybackState.TempoInfo(PlaybackState.speedToProgress(getSpeed()),
                PlaybackState.pitchToProgress(pitch), false, true));
    }

    /**
     * Makes the track a favourite or not any more, in the library and in the queue; the listeners hear of the
     * current track again when it is the one.
     *
     * @return whether it is a favourite now
     */
    public boolean toggleFavorite(Music music) {
        boolean favorite = !isFavorite(music);
        List<Music> musics = Collections.singletonList(music);
        if (favorite) {
            PlayerManager.getInstance().addMusicsToSet(musics, new MusicSet(1));
        } else {
            PlayerManager.getInstance().removeMusicsFromSet(musics, new MusicSet(1));
        }
        music.setFavorite(favorite ? 1 : 0);
        synchronized (this) {
            for (Music entry : queue) {
                if (entry.equals(music)) {
                    entry.setFavorite(favorite ? 1 : 0);
                }
            }
        }
        notifyMusicChanged(music);
        return favorite;
    }

    // ---------------------------------------------------------------- the queue

    /**
     * Appends tracks that the queue does not hold yet.
     */
    public void addToQueue(List<Music> musics) {
        synchronized (this) {
            for (Music music : musics) {
                if (!queue.contains(music)) {
                    queue.add(music);
                }
            }
            if (index < 0 && !queue.isEmpty()) {
                index = 0;
            }
            buildOrder();
        }
        notifyQueueChanged();
    }

    public void addToQueue(Music music) {
        addToQueue(Collections.singletonList(music));
    }

    /**
     * Puts the tracks right after the current one, taking them from where they were in the queue.
     */
    public void playNext(List<Music> musics) {
        synchronized (this) {
            Music current = index >= 0 ? queue.get(index) : null;
            List<Music> moved = new ArrayList<>(musics);
            moved.remove(current);
            queue.removeAll(moved);
            int place = current != null ? queue.indexOf(current) + 1 : 0;
            queue.addAll(place, moved);
            index = current != null ? queue.indexOf(current) : queue.isEmpty() ? -1 : 0;
            buildOrder();
        }
        notifyQueueChanged();
    }

    public void playNext(Music music) {
        playNext(Collections.singletonList(music));
    }

    public void removeFromQueue(Music music) {
        int place;
        synchronized (this) {
            place = queue.indexOf(music);
        }
        removeFromQueue(place);
    }

    /**
     * Takes the track at a place out of the queue. When it was the current one, the track that takes its place
     * becomes current, and plays if the removed one did.
     */
    public void removeFromQueue(int place) {
        synchronized (this) {
            if (place < 0 || place >= queue.size()) {
                return;
            }
            queue.remove(place);
            if (place < index) {
                index--;
            } else if (place == index) {
                if (queue.isEmpty()) {
                    stop();
                } else {
                    buildOrder();
                    open(Math.min(place, queue.size() - 1), playing);
                }
            }
            buildOrder();
        }
        notifyQueueChanged();
    }

    /**
     * Empties the queue and stops playing.
     */
    public void clearQueue() {
        synchronized (this) {
            queue.clear();
            stop();
            buildOrder();
        }
        notifyQueueChanged();
    }

    /**
     * Takes the tracks of a folder out of the queue and tells the listeners that the library changed.
     */
    public void removeFolder(String folder) {
        List<Music> inFolder = new ArrayList<>();
        synchronized (this) {
            for (Music music : queue) {
                if (music.getPath() != null && Objects.equals(new File(music.getPath()).getParent(), folder)) {
                    inFolder.add(music);
                }
            }
        }
        for (Music music : inFolder) {
            removeFromQueue(music);
        }
        notifyDataChanged();
    }

    /**
     * Swaps two tracks of the queue; the current track stays current.
     */
    public synchronized void moveMusic(int from, int to) {
        if (from < 0 || to < 0 || from >= queue.size() || to >= queue.size()) {
            return;
        }
        Collections.swap(queue, from, to);
        index = index == from ? to : index == to ? from : index;
        buildOrder();
    }

    /**
     * Keeps the queue and the current place for the next start.
     */
    public void saveQueue() {
        List<Music> copy = getPlayList(false);
        BackgroundExecutor.execute(() -> PlayerManager.getInstance().saveQueue(copy));
        saveProgress();
    }

    /**
     * Reads the queue's tracks again from the library: tracks it no longer has leave the queue.
     */
    public void refreshQueue() {
        List<Music> fresh = PlayerManager.getInstance().loadMusics(getPlayList(false));
        synchronized (this) {
            Music current = index >= 0 ? queue.get(index) : null;
            queue.clear();
            queue.addAll(fresh);
            if (current != null && queue.contains(current)) {
                index = queue.indexOf(current);
            } else if (queue.isEmpty()) {
                stop();
            } else {
                open(0, false);
            }
            buildOrder();
        }
        notifyQueueChanged();
    }

    /**
     * Takes changed tracks into the queue in place of their old copies.
     */
    public void updateMusicList(List<Music> musics) {
        synchronized (this) {
            for (Music music : musics) {
                int place = queue.indexOf(music);
                if (place >= 0) {
                    queue.set(place, music);
                }
            }
        }
        notifyDataChanged();
    }

    /**
     * Copies fields of a changed track into the queue's copies of it, then runs the callback, if any, on the main
     * thread.
     */
    public void updateMusic(Music music, MusicListHelper.Copier<Music> copier, Runnable callback) {
        synchronized (this) {
            for (Music entry : queue) {
                if (entry.equals(music)) {
                    copier.copy(entry, music);
                }
            }
        }
        afterUpdate(callback);
    }

    /**
     * Lets the updater change each track of the queue, then runs the callback, if any, on the main thread.
     */
    public void updateMusics(MusicListHelper.Updater<Music> updater, Runnable callback) {
        synchronized (this) {
            for (int i = 0; i < queue.size(); i++) {
                updater.update(queue.get(i), i);
            }
        }
        afterUpdate(callback);
    }

    private void afterUpdate(Runnable callback) {
        notifyDataChanged();
        if (callback != null) {
            mainHandler.post(callback);
        }
    }

    // ---------------------------------------------------------------- the service

    /**
     * Called by the service when it starts: it takes over the current track, and plays it if playing was asked
     * for before.
     */
    public synchronized void attachService(MusicPlayService service) {
        this.service = service;
        service.setVolume(PlayerManager.getInstance().getVolume());
        service.setTempo(speed, pitch);
        if (index >= 0) {
            service.open(queue.get(index), position, playing);
        }
        if (playing) {
            mainHandler.post(tick);
        }
    }

    public synchronized void detachService(MusicPlayService service) {
        if (this.service == service) {
            position = service.getPosition();
            this.service = null;
        }
    }

    /**
     * Called by the service when a track has played to its end: the loop mode and a pending stop decide what
     * comes next.
     */
    public void onCompletion() {
        Runnable stopAction;
        synchronized (this) {
            stopAction = pendingStop;
            pendingStop = null;
            int loop = MusicPreferences.getInstance().getLoopMode();
            int place = order.indexOf(index) + 1;
            if (stopAction != null) {
                playing = false;
                position = 0;
            } else if (loop == LOOP_ONE) {
                open(index, true);
                return;
            } else if (place < order.size() || loop == LOOP_ALL) {
                open(order.get(place < order.size() ? place : 0), true);
                return;
            } else {
                playing = false;
                open(order.get(0), false);
            }
        }
        playStateChanged();
        if (stopAction != null) {
            stopAction.run();
        }
    }

    @Override
    public void onVolumeChanged() {
        synchronized (this) {
            if (service != null) {
                service.setVolume(PlayerManager.getInstance().getVolume());
            }
        }
    }

    private void startService() {
        ServiceController.getInstance().start(AppContext.getInstance().getApplication(), true);
    }

    /**
     * Makes the track at a place of the queue current, from its start, and plays it or not.
     */
    private void open(int place, boolean play) {
        Music music = queue.get(place);
        boolean wasPlaying = playing;
        index = place;
        position = 0;
        playing = play;
        if (service != null) {
            service.open(music, 0, play);
        } else if (play) {
            startService();
        }
        if (play) {
            BackgroundExecutor.execute(recordPlay(music));
        }
        each(listener -> listener.onMusicChanged(music));
        if (wasPlaying != play) {
            playStateChanged();
        }
        saveProgress();
    }

    private void stop() {
        index = -1;
        position = 0;
        playing = false;
        if (service != null) {
            service.setPlaying(false, 0);
        }
        each(listener -> listener.onMusicChanged(Music.createEmpty()));
        playStateChanged();
    }

    private Runnable recordPlay(Music music) {
        return () -> PlayerManager.getInstance().addPlayHistory(music);
    }

    private void playStateChanged() {
        boolean now = isPlaying();
        each(listener -> listener.onToggle(now));
        mainHandler.removeCallbacks(tick);
        if (now) {
            mainHandler.post(tick);
        }
    }

    private void tick() {
        if (isPlaying()) {
            int ms = getCurrentPosition();
            each(listener -> listener.onPositionChanged(ms));
            mainHandler.postDelayed(tick, TICK);
        }
    }

    /**
     * Makes the tracks the queue, remembering the set they came from.
     */
    private void setQueue(List<Music> musics, MusicSet set) {
        queue.clear();
        for (Music music : musics) {
            if (!queue.contains(music)) {
                queue.add(music);
            }
        }
        source = set;
        index = queue.isEmpty() ? -1 : 0;
        buildOrder();
        notifyQueueChanged();
    }

    /**
     * Lays out the play order: the queue's own, or in shuffle mode a random one that starts at the current
     * track.
     */
    private void buildOrder() {
        order.clear();
        for (int i = 0; i < queue.size(); i++) {
            order.add(i);
        }
        if (MusicPreferences.getInstance().getRandomMode() == SHUFFLE && !order.isEmpty()) {
            Collections.shuffle(order);
            if (index >= 0) {
                order.remove(Integer.valueOf(index));
                order.add(0, index);
            }
        }
    }

    /**
     * Saves the queue and tells the listeners; screens call it after changing the queue's order
     * through moveMusic.
     */
    public void notifyQueueChanged() {
        saveQueue();
        notifyDataChanged();
    }

    private void saveProgress() {
        MusicPreferences.getInstance().setMusicProgress(getPlayPosition(), getCurrentPosition());
    }
}
