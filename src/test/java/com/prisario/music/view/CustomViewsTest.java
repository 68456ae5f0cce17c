/*
 * Drives the app's custom SeekBar, SelectBox and RotateStepBar with touches and key presses sent
 * through a real activity, recording listener callbacks in heard in the order they arrive. Each
 * test puts one view into a fresh activity with show, sends events with touch or dispatchKeyEvent,
 * then compares heard with the expected sequence. Both helpers idle the main looper after acting,
 * so layout and posted work finish before the next step.
 */
package com.prisario.music.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The custom views driven by touches and keys inside an activity, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * Filled by whichever listener the test installs; the assertions check callback order as well
     * as values.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // A fresh, fully set-up activity per test, so content from one test never reaches another.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Puts view, width x height pixels, at the top left of the activity's content and lays it out.
     */
    private <T extends View> T show(T view, int width, int height) {
        // Replacing the whole content view leaves the shown view as the activity's only child, at
        // the top left.
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * A touch of the window at (x, y) in the view's own coordinates.
     */
    private void touch(View view, int action, float x, float y) {
        int[] location = new int[2];
        // Adds the view's window position to the given point, so tests can use the view's own
        // coordinates.
        view.getLocationInWindow(location);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, location[0] + x, location[1] + y, 0);
        // Dispatching through the activity sends the event down the same path a real touch takes,
        // instead of calling onTouchEvent directly.
        activity.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SeekBar showSeekBar() {
        // At density 1 the thumb is 14px wide, so the track runs from x 7 to x 207.
        SeekBar seekBar = show(new SeekBar(activity, null), 214, 30);
        // Logs progress with who caused it, and the pressed state at the start and stop of each
        // drag.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                heard.add(progress + (fromUser ? " by user" : " by code"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                heard.add("start, pressed " + seekBar.isPressed());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                heard.add("stop, pressed " + seekBar.isPressed());
            }
        });
        return seekBar;
    }

    @Test
    public void seekBarDragStaysWithinRangeAndCodeChangesAreNotFromUser() {
        SeekBar seekBar = showSeekBar();
        // x 107 is 100 px into the 200 px track, so 50; the later moves to 400 and -50 are clamped
        // to 100 and 0, and x 57 on release gives 25.
        touch(seekBar, MotionEvent.ACTION_DOWN, 107, 15);
        touch(seekBar, MotionEvent.ACTION_MOVE, 400, 15);
        touch(seekBar, MotionEvent.ACTION_MOVE, -50, 15);
        touch(seekBar, MotionEvent.ACTION_UP, 57, 15);
        seekBar.setProgress(30);
        // Lowering the maximum below the progress clamps it to 20, reported as a change made by
        // code.
        seekBar.setMax(20);

        assertEquals(Arrays.asList("start, pressed false", "50 by user", "100 by user", "0 by user",
                "25 by user", "stop, pressed false", "30 by code", "20 by code"), heard);
        assertEquals(20, seekBar.getProgress());
    }

    @Test
    public void seekBarKeysStepByATwentiethAndStopAtTheEnds() {
        SeekBar seekBar = showSeekBar();
        seekBar.requestFocus();
        // One key step is a twentieth of 100, so 0 goes to 5; each key step is bracketed by its
        // own start and stop callbacks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        seekBar.setProgress(100);
        // At 100 a right key would pass the end, so no callback is sent at all; the left key then
        // steps back to 95.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));

        assertEquals(Arrays.asList("start, pressed false", "5 by user", "stop, pressed false", "100 by code",
                "start, pressed false", "95 by user", "stop, pressed false"), heard);
    }

    @Test
    public void selectBoxTogglesOnClickBeforeTheClickListener() {
        SelectBox box = show(new SelectBox(activity, null), 40, 40);
        box.setOnSelectChangedListener((view, fromUser, selected) -> heard.add(selected + (fromUser ? " by user" : " by code")));
        box.setOnClickListener(view -> heard.add("click sees " + view.isSelected()));
        // The selection flips and its listener runs before the click listener, so the click
        // listener already sees true.
        touch(box, MotionEvent.ACTION_DOWN, 20, 20);
        touch(box, MotionEvent.ACTION_UP, 20, 20);
        // A selection set by code is reported with fromUser false.
        box.setSelected(false);

        assertEquals(Arrays.asList("true by user", "click sees true", "false by code"), heard);
    }

    @Test
    public void rotateStepBarTurnsWithTheFingerWithinItsRange() {
        RotateStepBar knob = show(new RotateStepBar(activity, null), 100, 100);
        knob.setOnRotateChangedListener(new RotateStepBar.OnRotateChangedListener() {
            @Override
            public void onRotateChanged(RotateStepBar rotateStepBar, int progress) {
                heard.add(String.valueOf(progress));
            }

            @Override
            public void onTouchStateChanged(RotateStepBar rotateStepBar, boolean touching) {
                heard.add("touching " + touching);
            }
        });
        // Quarter turns clockwise from the top: 90, 180 and 270 of the 270 degrees of 10 steps,
        // then a fourth that the end stops, then a quarter turn back.
        touch(knob, MotionEvent.ACTION_DOWN, 50, 10);
        touch(knob, MotionEvent.ACTION_MOVE, 90, 50);
        touch(knob, MotionEvent.ACTION_MOVE, 50, 90);
        touch(knob, MotionEvent.ACTION_MOVE, 10, 50);
        touch(knob, MotionEvent.ACTION_MOVE, 50, 10);
        touch(knob, MotionEvent.ACTION_MOVE, 10, 50);
        touch(knob, MotionEvent.ACTION_UP, 10, 50);

        // 90 of 270 degrees across 10 steps is 3.33 steps and 180 is 6.67, rounded to 3 and 7; the
        // move back to the top reports nothing because the knob stays at 10, and turning back to
        // 180 degrees gives 7.
        assertEquals(Arrays.asList("touching true", "3", "7", "10", "7", "touching false"), heard);
    }
}
