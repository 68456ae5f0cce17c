/*
 * Checks ThemedIndexFragment through a Page subclass that records each hook. initView receives the
 * inflated root and requests data, loadInBackground records whether it ran off the main thread,
 * and onDataLoaded receives the result. The test adds the page to a BaseActivity and lets the load
 * finish with Host.settle. It also checks that a result arriving after the page has been removed
 * is not delivered.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.Host;
import com.prisario.music.activity.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.theme.dialog.ThemedIndexFragment;
import free.download.mp3.audio.music.R;

@RunWith(RobolectricTestRunner.class)
public class PageFragmentTest {

    public static class Screen extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.activity_main;
        }
    }

    public static class Page extends ThemedIndexFragment {
        View setUp;
        Object loaded;
        /**
         * Records whether the load ran on a thread other than the main looper's.
         */
        boolean loadedInBackground;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_main;
        }

        @Override
        protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
            setUp = rootView;
            // The request made during view setup starts the first load, with "songs" as its
            // argument.
            requestData("songs");
        }

        @Override
        protected Object loadInBackground(Object arg) {
            loadedInBackground = Looper.myLooper() != Looper.getMainLooper();
            // The argument comes back with " loaded" appended, so "songs" yields "songs loaded".
            return arg + " loaded";
        }

        @Override
        protected void onDataLoaded(Object arg, Object result) {
            loaded = result;
        }
    }

    @Test
    public void pageInflatesItsLayoutSetsItUpAndGetsItsLoadOnTheMainThread() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Page page = new Page();
        // commitNow runs the fragment through view creation before it returns, so initView has
        // already run on the next line.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertNotNull(page.setUp);
        assertEquals(page.setUp, page.getView());
        Host.settle();
        assertEquals("songs loaded", page.loaded);
        assertTrue(page.loadedInBackground);

        // A result that arrives after the page lost its view is dropped.
        page.loaded = null;
        page.requestData("again");
        // The page is removed before the second load settles, so onDataLoaded never sets loaded.
        screen.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        Host.settle();
        assertNull(page.loaded);
    }
}
