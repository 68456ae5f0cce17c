package lyric;

/**
 * How the status-bar lyric is shown. Positions, width, font size and alpha are fractions from 0
 * to 1 of their ranges; content 0 shows the lyric line and 1 the track title.
 */
public class LyricStyle {

    boolean enabled;
    boolean clickable;
    int gravity;
    int content;
    float positionX;
    float positionY;
    float width;
    float fontSize;
    float alpha;
    int color;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getGravity() {
        return gravity;
    }

    public int getContent() {
        return content;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getWidth() {
        return width;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getColor() {
        return color;
    }
}
