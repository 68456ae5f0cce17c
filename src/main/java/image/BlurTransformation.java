/*
 * Blurs a bitmap as a Glide transformation, trying RenderScriptBlur first and falling back to
 * StackBlur when RenderScript throws. The three shared instances differ only in radius, and the
 * radius is written into the disk cache key so that results of different strengths are cached
 * apart.
 */
package image;

import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import common.AppContext;

public class BlurTransformation extends BitmapTransformation {

    public static final BlurTransformation MEDIUM_BLUR = new BlurTransformation(40);

    public static final BlurTransformation LARGE_BLUR = new BlurTransformation(60);

    public static final BlurTransformation SMALL_BLUR = new BlurTransformation(8);

    private int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKey().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (radius <= 0) {
            return toTransform;
        }
        Bitmap.Config config = toTransform.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        try {
            // ScriptIntrinsicBlur rejects radii above 25 with an RSRuntimeException subclass.
            // SMALL_BLUR (8) can therefore finish here, while MEDIUM_BLUR (40) and LARGE_BLUR (60)
            // reach the catch and are blurred in place by StackBlur.
            return RenderScriptBlur.renderScriptBlur(AppContext.getInstance().getApplication(), toTransform, radius);
        } catch (RSRuntimeException e) {
            //不支持RenderScript调用
            return StackBlur.stackBlur(toTransform, radius, true, config);
        }
    }

    public String cacheKey() {
        // The radius is appended as plain digits, so for example 8 and 60 give different keys.
        return "BlurTransformation.com.prisario.music.model.image" + radius;
    }
}
