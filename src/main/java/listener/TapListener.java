package listener;

import android.view.View;

/**
 * Takes the taps and the long presses of a view.
 */
public abstract class TapListener implements View.OnClickListener, View.OnLongClickListener {

    protected abstract void onSingleTap(View v);

    protected abstract void onLongPress(View v);

    @Override
    public void onClick(View v) {
        onSingleTap(v);
    }

    /**
     * The long press is always taken.
     */
    @Override
    public boolean onLongClick(View v) {
        onLongPress(v);
        return true;
    }
}
