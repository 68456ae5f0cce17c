package snackbar;

/**
 * The look of a snackbar: its background colour, corner radius and padding, in pixels.
 */
public class SnackbarTextConfig {

    int color = 0xFF323232;
    int cornerRadius;
    int padding;

    public SnackbarTextConfig setColor(int color) {
        this.color = color;
        return this;
    }

    public SnackbarTextConfig setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public SnackbarTextConfig setPadding(int padding) {
        this.padding = padding;
        return this;
    }
}
