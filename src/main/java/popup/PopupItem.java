package popup;

/**
 * One entry of a popup menu, named by a string resource. The title id is the entry's key: menus
 * tell clicked entries apart by it.
 */
public class PopupItem {

    static final int TYPE_NORMAL = 0;
    static final int TYPE_CHECKABLE = 1;
    static final int TYPE_TITLE = 2;
    static final int TYPE_EXPANDABLE = 3;

    private final int titleId;
    private final int type;
    private final boolean checked;

    private PopupItem(int titleId, int type, boolean checked) {
        this.titleId = titleId;
        this.type = type;
        this.checked = checked;
    }

    /**
     * A plain clickable entry.
     */
    public static PopupItem create(int titleId) {
        return new PopupItem(titleId, TYPE_NORMAL, false);
    }

    /**
     * A clickable entry that shows a check mark when checked is true.
     */
    public static PopupItem createCheckable(int titleId, boolean checked) {
        return new PopupItem(titleId, TYPE_CHECKABLE, checked);
    }

    /**
     * A header over the entries; it takes no clicks.
     */
    public static PopupItem createTitle(int titleId) {
        return new PopupItem(titleId, TYPE_TITLE, false);
    }

    /**
     * A clickable entry marked with an arrow, for one that opens a further menu.
     */
    public static PopupItem createExpandable(int titleId) {
        return new PopupItem(titleId, TYPE_EXPANDABLE, false);
    }

    public int getTitleId() {
        return titleId;
    }

    int getType() {
        return type;
    }

    boolean isChecked() {
        return checked;
    }
}
