package util;

import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

/**
 * EditText helpers: reading the input, limiting its length and colouring the underline.
 */
public class EditTextUtil {

    /**
     * The text typed in the field, with leading and trailing white space removed when trim is true.
     */
    public static String getText(EditText editText, boolean trim) {
        String text = editText.getText().toString();
        return trim ? text.trim() : text;
    }

    /**
     * Limits the input to maxLength characters; longer input is cut.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Colours the underline: focusedColor while the field has focus, normalColor otherwise.
     */
    public static void setUnderlineColors(EditText editText, int normalColor, int focusedColor) {
        ViewCompat.setBackgroundTintList(editText, new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_focused}, new int[0]},
                new int[]{focusedColor, normalColor}));
    }
}
