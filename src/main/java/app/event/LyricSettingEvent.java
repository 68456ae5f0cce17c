/*
 * Five flags, fixed in the constructor and only read through getters. LyricDisplayUtils sets
 * exactly one flag per change it posts.
 */
package app.event;

/**
 * Which lyric settings changed.
 */
public class LyricSettingEvent {

    private final boolean textSizeChanged;
    private final boolean textColorChanged;
    private final boolean settingChanged;
    private final boolean alignChanged;
    private final boolean typefaceChanged;

    /**
     * @param settingChanged whether the auto-scroll setting changed
     */
    public LyricSettingEvent(boolean textSizeChanged, boolean textColorChanged, boolean settingChanged,
                             boolean alignChanged, boolean typefaceChanged) {
        // All five parameters are booleans, so their order matters: size, colour, auto scroll,
        // alignment, typeface. Swapping two still compiles but signals the wrong change.
        this.textSizeChanged = textSizeChanged;
        this.textColorChanged = textColorChanged;
        this.settingChanged = settingChanged;
        this.alignChanged = alignChanged;
        this.typefaceChanged = typefaceChanged;
    }

    public boolean isTextSizeChanged() {
        return textSizeChanged;
    }

    public boolean isTextColorChanged() {
        return textColorChanged;
    }

    public boolean isSettingChanged() {
        return settingChanged;
    }

    public boolean isAlignChanged() {
        return alignChanged;
    }

    public boolean isTypefaceChanged() {
        return typefaceChanged;
    }
}
