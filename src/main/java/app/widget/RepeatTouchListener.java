package app.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Repeats an action while a view is held: once at the touch, then, after a pause of 400 ms, every
 * interval ms until the finger is lifted or the touch is cancelled.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    private static final long FIRST_DELAY = 400;

    public interface OnRepeatListener {
        void onRepeat(View v);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private final OnRepeatListener listener;
    private View view;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            listener.onRepeat(view);
            handler.postDelayed(this, interval);
        }
    };

    /**
     * Repeats every 200 ms.
     */
    public RepeatTouchListener(OnRepeatListener listener) {
        this(200, listener);
    }

    public RepeatTouchListener(long interval, OnRepeatListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view = v;
                v.setPressed(true);
                listener.onRepeat(v);
                handler.postDelayed(repeat, FIRST_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                handler.removeCallbacks(repeat);
                return true;
            default:
                return true;
        }
    }
}
