package image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.security.MessageDigest;

/**
 * Draws the bitmap through a shader into a rounded rectangle, leaving the corners transparent.
 */
public class RoundedBitmapTransformation extends b2.k_2 {

    private int radius;

    public RoundedBitmapTransformation(int radius) {
        this.radius = radius;
    }

    private Bitmap roundBitmap(v1.d_2 mBitmapPool, Bitmap mask) {
        // A null bitmap passes through as null.
        if (mask == null) {
            return null;
        }
        // A bitmap is reused from the pool when possible, otherwise a new one is created. Either
        // way it is ARGB_8888 so the corners can be transparent.
        Bitmap source = mBitmapPool.d(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        if (source == null) {
            source = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(source);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(mask, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A radius of 0 gives square corners, which is a plain copy.
        canvas.drawRoundRect(new RectF(0, 0, mask.getWidth(), mask.getHeight()), radius, radius, paint);
        return source;
    }

    @Override
    public void a(MessageDigest messageDigest) {
        messageDigest.update(cacheKey().getBytes(s1.f_2.a));
    }

    @Override
    protected Bitmap c(v1.d_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, super.c(pool, toTransform, outWidth, outHeight));
    }

    /**
     * The class name plus radius keeps cache entries separate per radius.
     */
    public String cacheKey() {
        return getClass().getName() + radius;
    }
}
