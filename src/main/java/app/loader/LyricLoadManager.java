package app.loader;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import app.lyric.LyricCallback;
import app.lyric.LyricRequest;
import app.lyric.LyricUtils;
import app.model.LyricResult;
import common.AppContext;
import data.BackgroundExecutor;
import util.MainThreadExecutor;

/**
 * Loads the lyrics of tracks: the lyric file whose path the library keeps for the track, else the
 * .lrc file beside the track with the same name. The last results are kept, so showing a track
 * again needs no new read. Called on the main thread; callbacks are called on it.
 */
public class LyricLoadManager {

    private static final int CACHE_SIZE = 8;
    private static final LyricLoadManager INSTANCE = new LyricLoadManager();

    private final Map<LyricRequest, LyricResult> cache = new LinkedHashMap<LyricRequest, LyricResult>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<LyricRequest, LyricResult> eldest) {
            return size() > CACHE_SIZE;
        }
    };
    /**
     * The last request of each callback still in use, for refresh.
     */
    private final Map<LyricCallback, LyricRequest> callbacks = new WeakHashMap<>();

    public static LyricLoadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the lyric of the request to the callback: at once when it is kept, else after
     * onLoadStart and a read off the main thread. Nothing happens when the callback may not load
     * or does not want this request.
     */
    public void load(LyricRequest request, LyricCallback callback) {
        if (!callback.canLoad(AppContext.getInstance().getApplication()) || !callback.shouldLoad(request)) {
            return;
        }
        callbacks.put(callback, request);
        LyricResult cached = cache.get(request);
        if (cached != null) {
            callback.onLyricLoaded(request, cached);
            return;
        }
        callback.onLoadStart(request);
        BackgroundExecutor.execute(() -> {
            LyricResult result = loadLyric(request);
            MainThreadExecutor.getInstance().post(() -> {
                cache.put(request, result);
                callback.onLyricLoaded(request, result);
            });
        });
    }

    /**
     * Forgets the kept result of the request and loads it again for every callback whose last
     * request was for the same track (as after the track got another lyric file).
     */
    public void refresh(LyricRequest request) {
        cache.remove(request);
        for (Map.Entry<LyricCallback, LyricRequest> entry : new ArrayList<>(callbacks.entrySet())) {
            if (entry.getValue().getMusicId() == request.getMusicId()) {
                load(request, entry.getKey());
            }
        }
    }

    /**
     * State 5 for no track or a track without a file; the kept lyric path when there is one;
     * state 3 for a recent "no lyric" mark; else the .lrc file beside the track.
     */
    private static LyricResult loadLyric(LyricRequest request) {
        String musicPath = request.getMusicPath();
        if (request.getMusicId() == -1 || TextUtils.isEmpty(musicPath)) {
            return LyricUtils.createResult(LyricResult.STATE_NONE);
        }
        String lyricPath = request.getLyricPath();
        if (lyricPath != null && !lyricPath.startsWith("NONE")) {
            return LyricUtils.loadFromPath(lyricPath);
        }
        if (!request.isLyricMissing()) {
            return LyricUtils.createResult(LyricResult.STATE_NOT_FOUND);
        }
        return LyricUtils.loadFromPath(findLyricFile(musicPath));
    }

    /**
     * The path of the .lrc file named like the track in its folder, the extension in any case.
     */
    public static String findLyricFile(String musicPath) {
        File track = new File(musicPath);
        String name = track.getName();
        int dot = name.lastIndexOf('.');
        String lyricName = (dot > 0 ? name.substring(0, dot) : name) + ".lrc";
        File[] files = track.getParentFile() == null ? null : track.getParentFile().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().equalsIgnoreCase(lyricName)) {
                    return file.getPath();
                }
            }
        }
        return new File(track.getParentFile(), lyricName).getPath();
    }
}
