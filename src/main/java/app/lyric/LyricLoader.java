/*
 * Static entry points for lyrics. requestLyric hands a request and a callback to LyricLoadManager.
 * updateLyricPath stores a new lyric path for one song, and replaceLyricTitle rewrites every
 * matching path in the background. The four show methods each request the lyric for a song and
 * choose what text the LyricView gets: one choice for a STATE_NONE result and another for any
 * other result.
 */
package app.lyric;

import android.view.View;

import player.PlayerController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.view.LyricView;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import util.MainThreadExecutor;
import util.ToastUtils;

import app.loader.LyricLoadManager;

import app.dialog.LyricSearchDialog;

import app.model.LyricResult;

import app.content.LyricContent;
import app.content.TextLyricContent;

import data.BackgroundExecutor;
import data.PlayerManager;

public class LyricLoader {
    public static void requestLyric(LyricRequest request, LyricCallback callback) {
        LyricLoadManager.getInstance().load(request, callback);
    }

    private static void copyLyricPath(Music target, Music source) {
        // Passed to updateMusic so the player's copy of the song receives the new lyric path.
        target.setLyricPath(source.getLyricPath());
    }

    public static void updateLyricPath(final Music music, String path) {
        // The path must be set before the request is built, because LyricRequest copies lyricPath
        // at construction. The refresh therefore targets the new path.
        music.setLyricPath(path);
        PlayerManager.getInstance().updateLyricPath(music.getId(), path);
        LyricRequest request = new LyricRequest(music);
        LyricLoadManager.getInstance().refresh(request);
        PlayerController.getInstance().updateMusic(music, LyricLoader::copyLyricPath, null);
    }

    public static void replaceLyricTitle(final String oldTitle, final String newTitle, final Runnable afterUpdate) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Scans every song of the set with id -1 on a background thread.
                List<Music> results = PlayerManager.getInstance().getMusicsOf(new MusicSet(-1));
                final List<Music> matched = new ArrayList<Music>();
                for (Music music : results) {
                    // Only exact path matches change. For example, a song whose lyric path equals
                    // oldTitle gets newTitle; all others are left alone.
                    if (oldTitle.equals(music.getLyricPath())) {
                        music.setLyricPath(newTitle);
                        matched.add(music);
                    }
                }
                if (!matched.isEmpty()) {
                    for (Music music : matched) {
                        PlayerManager.getInstance().updateLyricPath(music.getId(), music.getLyricPath());
                    }
                }
                // Back on the main thread, the player gets the changed songs and afterUpdate runs,
                // even when nothing matched.
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        PlayerController.getInstance().updateMusicList(matched);
                        if (afterUpdate != null) {
                            afterUpdate.run();
                        }
                    }
                });
            }
        });
    }

    public static void showLyricError(final LyricView lyricView, final Music music) {
        LyricLoader.requestLyric(new LyricRequest(music), new LyricViewCallback(lyricView) {
            @Override
            public LyricContent createContent(LyricView lyricView, LyricResult result) {
                // A STATE_NONE result shows empty text. Any other result shows a failure
                // placeholder that can be tapped.
                if (result.getState() == LyricResult.STATE_NONE) {
                    return new TextLyricContent("");
                }
                TextLyricContent content = new TextLyricContent(
                        lyricView.getContext().getString(R.string.lyric_load_failed),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A song with id -1 only shows a toast. Otherwise the search
                                // dialog opens when the view's context is a BaseActivity.
                                if (music.getId() == -1) {
                                    ToastUtils.show(lyricView.getContext(), R.string.list_is_empty);
                                } else if (lyricView.getContext() instanceof BaseActivity) {
                                    LyricSearchDialog.newInstance(music)
                                            .show(((BaseActivity) lyricView.getContext()).getSupportFragmentManager(), null);
                                }
                            }
                        });
                // Only this failure text is flagged as a placeholder, unlike the same text in
                // showLyricWithRetry.
                content.setPlaceholder(true);
                return content;
            }
        });
    }

    public static void showLyricWithRetry(final LyricView lyricView, final Music music) {
        LyricLoader.requestLyric(new LyricRequest(music), new LyricViewCallback(lyricView) {
            @Override
            public LyricContent createContent(LyricView lyricView, LyricResult result) {
                if (result.getState() == LyricResult.STATE_NONE) {
                    // For STATE_NONE this uses the callback's default content. Every other state
                    // gets the tappable failure text.
                    return createDefaultContent(lyricView, result);
                }
                return new TextLyricContent(
                        lyricView.getContext().getString(R.string.lyric_load_failed),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (music.getId() == -1) {
                                    ToastUtils.show(lyricView.getContext(), R.string.list_is_empty);
                                } else if (lyricView.getContext() instanceof BaseActivity) {
                                    LyricSearchDialog.newInstance(music)
                                            .show(((BaseActivity) lyricView.getContext()).getSupportFragmentManager(), null);
                                }
                            }
                        });
            }
        });
    }

    public static void showLyricWithHint(final LyricView lyricView, Music music) {
        LyricLoader.requestLyric(new LyricRequest(music), new LyricViewCallback(lyricView) {
            @Override
            public LyricContent createContent(LyricView lyricView, LyricResult result) {
                // Only a STATE_NONE result shows the hint, as a placeholder. Every other state
                // gets empty text.
                if (result.getState() == LyricResult.STATE_NONE) {
                    TextLyricContent content = new TextLyricContent(
                            lyricView.getContext().getString(R.string.no_lrc_3));
                    content.setPlaceholder(true);
                    return content;
                }
                return new TextLyricContent("");
            }
        });
    }

    public static void showNoLyricText(final LyricView lyricView, final Music music) {
        LyricLoader.requestLyric(new LyricRequest(music), new LyricViewCallback(lyricView) {
            @Override
            public LyricContent createContent(LyricView lyricView, LyricResult result) {
                // Always shows text: no_lrc_3 for STATE_NONE and no_lrc_1 for any other state.
                return new TextLyricContent(
                        lyricView.getContext()
                                .getString(result.getState() == LyricResult.STATE_NONE ? R.string.no_lrc_3 : R.string.no_lrc_1));
            }
        });
    }
}
