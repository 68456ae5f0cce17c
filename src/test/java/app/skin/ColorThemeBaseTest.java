/*
 * Checks ColorThemeBase.copyTheme. The type argument picks the copy's class, and the copy equals
 * its source and keeps its colours, opacity and blur. The boolean decides whether the decoded
 * background bitmap is shared or held anew.
 */
package app.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.theme.DrawableWrapper;

@RunWith(RobolectricTestRunner.class)
public class ColorThemeBaseTest {

    /**
     * Takes the bitmap out of the theme background, which is a DrawableWrapper around a
     * BitmapDrawable.
     */
    private static android.graphics.Bitmap picture(ColorThemeBase theme) {
        return ((BitmapDrawable) ((DrawableWrapper) theme.getBackgroundDrawable()).getWrappedDrawable()).getBitmap();
    }

    @Test
    public void copiesTakeTheClassOfTheirTypeAndKeepThePictureOnlyWhenColourOnly() {
        ColorThemeBase picture = new CustomColorThemeFactory().defaultTheme();
        picture.setOpacity(90);
        // Loads the picture, so the background bitmap exists before any copies are made.
        picture.initAsync(RuntimeEnvironment.getApplication());

        // Type 99 gives DarkTheme, 1 GradientColorTheme and 2 plain ColorThemeBase; cloneTheme
        // keeps the class.
        assertSame(DarkTheme.class, picture.copyTheme(99, true).getClass());
        assertSame(GradientColorTheme.class, picture.copyTheme(1, true).getClass());
        assertSame(ColorThemeBase.class, picture.copyTheme(2, true).getClass());
        assertSame(GradientColorTheme.class, picture.copyTheme(1, true).cloneTheme(false).getClass());

        ColorThemeBase colourCopy = picture.copyTheme(2, true);
        ColorThemeBase fullCopy = picture.copyTheme(2, false);
        for (ColorThemeBase copy : new ColorThemeBase[]{colourCopy, fullCopy}) {
            assertEquals(picture, copy);
            assertEquals(picture.getThemeColor(), copy.getThemeColor());
            assertEquals(picture.getMainColor(), copy.getMainColor());
            assertEquals(90, copy.getOpacity());
            assertEquals(picture.getBlurRadius(), copy.getBlurRadius());
        }
        // With true the copy shares the very same bitmap object; with false it holds its own.
        assertSame(picture(picture), picture(colourCopy));
        assertNotSame(picture(picture), picture(fullCopy));

        // A preset copied into a gradient takes the colours of its id.
        ColorThemeBase preset = new ColorThemeBase();
        preset.setThemeId(3);
        assertEquals(0xff02092d, ((GradientColorTheme) preset.copyTheme(1, false)).getStartColor());
    }
}
