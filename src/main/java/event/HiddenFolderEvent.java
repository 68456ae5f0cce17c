package event;

/**
 * Whether the folder list shows the hidden folders entry.
 */
public class HiddenFolderEvent {

    private final boolean hidden;

    public HiddenFolderEvent(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }
}
