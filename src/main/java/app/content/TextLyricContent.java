package app.content;

import android.view.View;

import com.prisario.music.model.lrc.view.LyricView;

/**
 * A message shown in place of a lyric, optionally with an action for a tap on it.
 */
public class TextLyricContent extends LyricContent {

    private final String text;
    private final View.OnClickListener clickListener;
    private boolean placeholder;

    public TextLyricContent(String text) {
        this(text, null);
    }

    public TextLyricContent(String text, View.OnClickListener clickListener) {
        super(null);
        this.text = text;
        this.clickListener = clickListener;
    }

    /**
     * A placeholder message is drawn dimmed, like the lyric lines that are not current.
     */
    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void show(LyricView view) {
        view.setText(text, placeholder, clickListener);
    }
}
