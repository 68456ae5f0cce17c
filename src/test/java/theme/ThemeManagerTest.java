/*
 * Tests ThemeManager.applyTheme, which walks a view tree and themes each tagged view by its tag,
 * first offering the view to a handler. When the handler returns true, the default theming for
 * that view is skipped. The first test checks the default colors for several tags next to a view
 * claimed by the handler. The second checks the visit order, that untagged views never reach the
 * handler, and that a claimed view keeps its color.
 */
package theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.skin.GradientColorTheme;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the tag and returns the same view, so views can be built and tagged in one expression.
     */
    private View tagged(View view, String tag) {
        view.setTag(tag);
        return view;
    }

    @Test
    public void taggedViewsTakeTheThemeAndTheHandlersOwnTagsComeFirst() {
        GradientColorTheme white = new GradientColorTheme();
        white.setThemeId(0);
        white.setThemeColor(0xff0ccf8d);
        LinearLayout root = (LinearLayout) tagged(new LinearLayout(app), "activityBackgroundColor");
        TextView item = (TextView) tagged(new TextView(app), "itemTextColor");
        TextView accent = (TextView) tagged(new TextView(app), "themeColor");
        View divider = tagged(new View(app), "recyclerDividerColor");
        TextView own = (TextView) tagged(new TextView(app), "titleColor");
        root.addView(item);
        root.addView(accent);
        root.addView(divider);
        root.addView(own);

        // Claims only the titleColor view and paints it red; returning false for every other tag
        // leaves them to the default theming.
        ThemeManager.getInstance().applyTheme(root, white, (theme, tag, view) -> {
            if ("titleColor".equals(tag)) {
                ((TextView) view).setTextColor(0xffff0000);
                return true;
            }
            return false;
        });

        // Only the drawable classes are compared, because the theme can build a new background
        // drawable instance.
        assertSame(white.getBackgroundDrawable().getClass(), root.getBackground().getClass());
        assertEquals(white.getTextColor(), item.getCurrentTextColor());
        assertEquals(0xde000000, item.getCurrentTextColor());
        assertEquals(0xff0ccf8d, accent.getCurrentTextColor());
        // The divider tag is applied as a ColorDrawable background, not as a text color.
        assertEquals(0x1a000000, ((ColorDrawable) divider.getBackground()).getColor());
        // The handler's red holds, so the default title color was not applied over it.
        assertEquals(0xffff0000, own.getCurrentTextColor());
    }

    @Test
    public void walkVisitsParentsBeforeChildrenAndTheHandlerBeforeTheDefault() {
        FrameLayout root = (FrameLayout) tagged(new FrameLayout(app), "a");
        FrameLayout group = (FrameLayout) tagged(new FrameLayout(app), "b");
        group.addView(tagged(new View(app), "c"));
        root.addView(group);
        root.addView(new View(app));
        root.addView(tagged(new TextView(app), "itemTextColor"));
        TextView claimed = (TextView) tagged(new TextView(app), "itemTextColor");
        claimed.setTextColor(0xff123456);
        root.addView(claimed);

        List<Object> seen = new ArrayList<>();
        ThemeManager.getInstance().applyTheme(root, ThemeManager.getInstance().getTheme(), (theme, tag, view) -> {
            seen.add(tag);
            return view == claimed;
        });

        // The tags are seen in depth-first order with parents first: a, b and then b's child c.
        // The untagged plain View is absent, so the handler is called only for tagged views.
        assertEquals(Arrays.asList("a", "b", "c", "itemTextColor", "itemTextColor"), seen);
        // The claimed view keeps the color it was given before the walk.
        assertEquals(0xff123456, claimed.getCurrentTextColor());
    }
}
