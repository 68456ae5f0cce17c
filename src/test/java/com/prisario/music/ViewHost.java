package com.prisario.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Hosts views in an activity's content, lays them out, and sends them touches through the
 * window as a finger would.
 */
public class ViewHost {

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FrameLayout root = new FrameLayout(activity);

    public ViewHost() {
        activity.setContentView(root);
    }

    /**
     * Adds the view, width x height pixels, at the top left of the content and lays it out.
     */
    public <T extends View> T show(T view, int width, int height) {
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        idle();
        return view;
    }

    /**
     * Runs the posted work and the animations due in the next second, then draws a frame, which
     * lets scrolling views finish their scroll.
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger put down at (x0, y0) of the view, moved in ten steps over the given time to
     * (x1, y1) and lifted there. The screen is brought up to date first.
     */
    public void drag(View view, float x0, float y0, float x1, float y1, long millis) {
        idle();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        long down = SystemClock.uptimeMillis();
        send(down, down, MotionEvent.ACTION_DOWN, location[0] + x0, location[1] + y0);
        for (int i = 1; i <= 10; i++) {
            send(down, down + millis * i / 10, MotionEvent.ACTION_MOVE,
                    location[0] + x0 + (x1 - x0) * i / 10, location[1] + y0 + (y1 - y0) * i / 10);
        }
        send(down, down + millis, MotionEvent.ACTION_UP, location[0] + x1, location[1] + y1);
        idle();
    }

    /**
     * A tap at (x, y) of the view.
     */
    public void tap(View view, float x, float y) {
        drag(view, x, y, x, y, 50);
    }

    private void send(long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}
