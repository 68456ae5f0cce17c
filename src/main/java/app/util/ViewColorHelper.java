package app.util;

import android.content.res.ColorStateList;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

/**
 * Colours the parts of an EditText that its text colours do not reach: the underline and the
 * selection highlight.
 */
public class ViewColorHelper {

    /**
     * Draws the underline in the field's hint colour, whatever the focus.
     */
    public static void applyDefaultStyle(EditText editText) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(editText.getCurrentHintTextColor()));
    }

    /**
     * Draws the underline in the accent colour while the field has focus (in the hint colour
     * otherwise) and highlights selected text with the accent at 40% opacity.
     */
    public static void applyAccentColor(EditText editText, int accentColor) {
        ViewCompat.setBackgroundTintList(editText, new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_focused}, new int[0]},
                new int[]{accentColor, editText.getCurrentHintTextColor()}));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(accentColor, 102));
    }
}
