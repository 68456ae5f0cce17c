package app.content;

import com.prisario.music.model.lrc.view.LyricView;

import java.util.List;

/**
 * What a LyricView shows for a lyric load: here the timed lines of the lyric.
 */
public class LyricContent {

    private final List<LyricView.Line> lines;

    public LyricContent(List<LyricView.Line> lines) {
        this.lines = lines;
    }

    /**
     * Puts the content on the view.
     */
    public void show(LyricView view) {
        view.setLines(lines);
    }
}
