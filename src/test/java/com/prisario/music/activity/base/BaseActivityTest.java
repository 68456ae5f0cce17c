/*
 * Drives a BaseActivity subclass through creation and destruction, recording which hook runs and
 * when, to check the order of the base class's steps, its player listener registration and its
 * background loading. The nested Screen adds each hook's name to steps, and the test compares that
 * list against the order it expects. A second screen whose extras step reports nothing to show
 * checks that creation stops after that first step.
 */
package com.prisario.music.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import free.download.mp3.audio.music.R;
import player.PlayerController;
import theme.Theme;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Records each hook's name in steps and the threads the load ran on; static and public so
     * Robolectric can build it as an activity.
     */
    public static class Screen extends BaseActivity {
        final List<String> steps = new ArrayList<>();
        boolean nothingToShow;
        Object loaded;
        boolean loadedOnMain;
        boolean loadedInBackground;

        @Override
        protected boolean initData(Bundle savedInstanceState) {
            steps.add("extras");
            // Returning true here is expected to finish the screen before its layout step (see the
            // second half of the test).
            return nothingToShow;
        }

        @Override
        protected int getThemeId(Theme theme) {
            steps.add("theme");
            return theme.getThemeResId();
        }

        @Override
        protected int getLayoutId() {
            steps.add("layout");
            return R.layout.activity_main;
        }

        @Override
        protected void initView(View rootView, Bundle savedInstanceState) {
            steps.add("views");
            // The tagged child lets applyThemeAttribute spot when theming reaches the views this
            // screen added.
            View child = new View(this);
            child.setTag("screenTag");
            ((ViewGroup) rootView).addView(child);
        }

        @Override
        public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
            // Recorded once, and at that moment the screen must not yet be a player listener, so
            // theming is expected to happen before registration.
            if ("screenTag".equals(tag) && !steps.contains("themed")) {
                steps.add("themed");
                assertFalse(PlayerController.getInstance().getListeners().contains(this));
            }
            return super.applyThemeAttribute(theme, tag, view);
        }

        @Override
        protected Object loadInBackground(Object arg) {
            // Records the thread the work ran on: true when it is not the main thread.
            loadedInBackground = Looper.myLooper() != Looper.getMainLooper();
            return arg + " loaded";
        }

        @Override
        protected void onDataLoaded(Object arg, Object result) {
            // True only when the result comes back on the main thread.
            loadedOnMain = Looper.myLooper() == Looper.getMainLooper();
            loaded = result;
        }
    }

    @Test
    public void lifeCycleRunsInOrderEndsOnExtrasAndLoadsInBackground() throws Exception {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create();
        Screen screen = controller.get();
        assertEquals(Arrays.asList("extras", "theme", "layout", "views", "themed"), screen.steps);
        assertTrue(PlayerController.getInstance().getListeners().contains(screen));

        screen.requestData("set");
        // Waits up to about 2 seconds (200 rounds of 10 ms), idling the main looper each round so
        // the result posted back to it gets delivered.
        for (int i = 0; i < 200 && screen.loaded == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("set loaded", screen.loaded);
        assertTrue(screen.loadedInBackground);
        assertTrue(screen.loadedOnMain);

        controller.destroy();
        assertFalse(PlayerController.getInstance().getListeners().contains(screen));

        // An extras step with nothing to show ends the screen before its layout.
        ActivityController<Screen> ended = Robolectric.buildActivity(Screen.class);
        // Set before create, since initData runs during creation.
        ended.get().nothingToShow = true;
        Screen endedScreen = ended.create().get();
        assertTrue(endedScreen.isFinishing());
        assertEquals(Arrays.asList("extras"), endedScreen.steps);
        // No layout was inflated, so rootView stays null and the screen never registers as a
        // listener.
        assertNull(endedScreen.rootView);
        assertFalse(PlayerController.getInstance().getListeners().contains(endedScreen));
    }
}
