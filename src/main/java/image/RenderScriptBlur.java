/*
 * Blurs a bitmap with the RenderScript intrinsic blur and writes the result back into the same
 * bitmap. Each call creates its own RenderScript context, allocations and script and releases them
 * before returning.
 */
package image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlur {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Bitmap renderScriptBlur(Context context, Bitmap bitmap, int radius) {

        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            rs = RenderScript.create(context);
            // A plain handler is installed on the context before any allocation or script is
            // created.
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setInput(input);
            // The intrinsic accepts radii from just above 0 up to 25. Larger values throw here,
            // before any pixels change.
            blur.setRadius(radius);
            blur.forEach(output);
            // The result is copied back into bitmap, so bitmap must be mutable and is the object
            // returned.
            output.copyTo(bitmap);
        } finally {
            // The finally block runs even when a step throws. It destroys only the objects that
            // were created, and the exception still reaches the caller.
            if (rs != null) {
                rs.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
        }

        return bitmap;
    }
}
