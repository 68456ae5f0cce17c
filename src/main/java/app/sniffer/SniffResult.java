package app.sniffer;

/**
 * What a lyric source holds: a LyricResult state and its data.
 */
public class SniffResult {

    private final int state;
    private final Object data;

    public SniffResult(int state, Object data) {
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
