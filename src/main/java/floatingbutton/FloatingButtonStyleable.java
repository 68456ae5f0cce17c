/*
 * Gives the floating button's generated styleable array and its attribute indices short names. The
 * array is passed to obtainStyledAttributes, and each index then picks its attribute from the
 * returned TypedArray.
 */
package floatingbutton;

import free.download.mp3.audio.music.R;

/**
 * The layout attributes of the floating button.
 */
public class FloatingButtonStyleable {
    /**
     * The other constants are positions within this array, not resource ids, so they mean
     * something only together with it.
     */
    public static final int[] FLOATING_ACTION_BUTTON = R.styleable.FloatingButton;
    public static final int SHADOW_RADIUS = R.styleable.FloatingButton_fabShadowRadius;
    public static final int SHADOW_DX = R.styleable.FloatingButton_fabShadowDx;
    public static final int SHADOW_DY = R.styleable.FloatingButton_fabShadowDy;
    public static final int SHADOW_COLOR = R.styleable.FloatingButton_fabShadowColor;
    public static final int NORMAL_COLOR = R.styleable.FloatingButton_fabNormalColor;
    public static final int PRESSED_COLOR = R.styleable.FloatingButton_fabPressedColor;
    public static final int RIPPLE_COLOR = R.styleable.FloatingButton_fabRippleColor;
    public static final int IMAGE_SIZE = R.styleable.FloatingButton_fabImageSize;
    public static final int IMAGE_SRC = R.styleable.FloatingButton_fabImageSrc;
}
