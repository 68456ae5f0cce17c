package image;

import android.graphics.Bitmap;

/**
 * A step run on a decoded bitmap, named by a key that tells its settings apart.
 */
public abstract class DecodeTransformation {

    public abstract String getKey();

    /**
     * Scales the source to the request's width and height. A source of that size, or a request
     * without a size, comes back as it is.
     */
    public Bitmap transform(Bitmap source, ImageRequest request) {
        if (request.width <= 0 || request.height <= 0
                || (source.getWidth() == request.width && source.getHeight() == request.height)) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, request.width, request.height, true);
    }
}
