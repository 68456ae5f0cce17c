package widget;

import android.view.View;

/**
 * A row of views of which at most one is selected (View.setSelected), like radio buttons. A tap
 * on a view asks the listener, which decides whether the selection moves to it.
 */
public class SelectorGroup {

    /**
     * Told when a view of the group is tapped.
     */
    public interface OnSelectListener {
        /**
         * @return true to select the tapped view, false to keep the current selection
         */
        boolean onSelect(View view, int index);
    }

    private View[] views = new View[0];
    private OnSelectListener listener;

    /**
     * Takes the views with the given ids, found in parent, as the group, in that order; their
     * index is their place in ids.
     */
    public void bind(View parent, int... ids) {
        views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            final int index = i;
            views[i] = parent.findViewById(ids[i]);
            views[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || listener.onSelect(v, index)) {
                        setSelection(index);
                    }
                }
            });
        }
    }

    /**
     * Selects the view at index and clears the others; an index outside the group clears them all.
     */
    public void setSelection(int index) {
        for (int i = 0; i < views.length; i++) {
            views[i].setSelected(i == index);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
}
