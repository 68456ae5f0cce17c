/*
 * Glide transformation that centre-crops a bitmap to the requested size and then redraws it with
 * rounded corners on a fresh ARGB_8888 bitmap. The corner radius is written into the cache key so
 * that different radii are cached apart.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class RoundedBitmapTransformation extends CenterCrop {

    private int radius;

    public RoundedBitmapTransformation(int radius) {
        this.radius = radius;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // A pooled bitmap of matching size and config is reused when Glide has one, and a new
        // bitmap is allocated only otherwise.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source's pixels. CLAMP applies only outside the bitmap, which the
        // rect never reaches.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Radius 0 draws a plain rectangle, so the output is just an opaque copy of the crop.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKey().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // CenterCrop runs first, so the corners are rounded on the outWidth by outHeight crop and
        // not on the source.
        return roundBitmap(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    public String cacheKey() {
        // For example radius 11 gives "image.RoundedBitmapTransformation11".
        return getClass().getName() + radius;
    }
}
