package app.lyric;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.model.lrc.view.LyricView;

import java.util.List;

import app.content.LyricContent;
import app.content.TextLyricContent;
import app.model.LyricResult;
import free.download.mp3.audio.music.R;

/**
 * Shows lyric loads on a LyricView: a loaded lyric as its lines, any other result as the content
 * createContent makes for it. Only the newest load asked for the view is shown.
 */
public abstract class LyricViewCallback implements LyricCallback {

    protected final LyricView lyricView;
    private LyricRequest request;

    public LyricViewCallback(LyricView lyricView) {
        this.lyricView = lyricView;
    }

    /**
     * The content for a result whose state is not 1 (loaded).
     */
    public abstract LyricContent createContent(LyricView lyricView, LyricResult result);

    /**
     * The lines of a loaded result; for any other result the "no lyrics" message.
     */
    @SuppressWarnings("unchecked")
    public LyricContent createDefaultContent(LyricView lyricView, LyricResult result) {
        if (result.getState() == LyricResult.STATE_LOADED) {
            return new LyricContent((List<LyricView.Line>) result.getData());
        }
        TextLyricContent content = new TextLyricContent(lyricView.getContext().getString(R.string.no_lrc_1));
        content.setPlaceholder(true);
        return content;
    }

    /**
     * False once the screen of the view is finishing.
     */
    @Override
    public boolean canLoad(Context context) {
        Context viewContext = lyricView.getContext();
        return !(viewContext instanceof Activity) || !((Activity) viewContext).isFinishing();
    }

    /**
     * Makes this request the view's newest; results of older ones are dropped.
     */
    @Override
    public boolean shouldLoad(LyricRequest request) {
        this.request = request;
        lyricView.setTag(R.id.lyric_request, this);
        return true;
    }

    /**
     * The view is blank while the lyric loads.
     */
    @Override
    public void onLoadStart(LyricRequest request) {
        if (isCurrent(request)) {
            lyricView.setLines(null);
        }
    }

    @Override
    public void onLyricLoaded(LyricRequest request, LyricResult result) {
        if (isCurrent(request)) {
            LyricContent content = result.getState() == LyricResult.STATE_LOADED
                    ? createDefaultContent(lyricView, result) : createContent(lyricView, result);
            lyricView.setLyricContent(result, content);
        }
    }

    private boolean isCurrent(LyricRequest request) {
        return lyricView.getTag(R.id.lyric_request) == this && this.request == request;
    }
}
