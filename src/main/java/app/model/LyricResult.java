package app.model;

import app.source.LyricSource;

/**
 * A lyric load: its source, its state and its data. States: 0 not loaded yet, 1 loaded (the data is
 * the list of LyricView.Line in time order), 2 the lyric could not be read, 3 no lyric was found,
 * 5 the track has no lyric to look for (no track, or no file path).
 */
public class LyricResult {

    public static final int STATE_LOADED = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_NOT_FOUND = 3;
    public static final int STATE_NONE = 5;

    private final LyricSource source;
    private int state;
    private Object data;

    public LyricResult(LyricSource source) {
        this.source = source;
    }

    public LyricSource getSource() {
        return source;
    }

    public void setResult(int state, Object data) {
        this.state = state;
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public Object getData() {
        return data;
    }
}
