package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures from the assets or from files, sampled down near the size asked for.
 */
public class BitmapDecoder {

    /**
     * Decodes the request's picture, halved while it stays at least the request's width and
     * height, then, with transform, runs the request's transformation on it.
     *
     * @param options the decoding options to fill in, null for new ones
     * @return the bitmap, or null when the data is not a picture
     * @throws IOException when the picture cannot be read
     */
    public static Bitmap load(Context context, ImageRequest request, BitmapFactory.Options options,
                              boolean transform) throws IOException {
        BitmapFactory.Options decode = options != null ? options : new BitmapFactory.Options();
        decode.inJustDecodeBounds = true;
        try (InputStream in = open(context, request)) {
            BitmapFactory.decodeStream(in, null, decode);
        }
        decode.inSampleSize = 1;
        while (request.width > 0 && request.height > 0
                && decode.outWidth / (decode.inSampleSize * 2) >= request.width
                && decode.outHeight / (decode.inSampleSize * 2) >= request.height) {
            decode.inSampleSize *= 2;
        }
        decode.inJustDecodeBounds = false;
        decode.inPreferredConfig = request.config;
        Bitmap bitmap;
        try (InputStream in = open(context, request)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap != null && transform && request.transformation != null) {
            bitmap = request.transformation.transform(bitmap, request);
        }
        return bitmap;
    }

    private static InputStream open(Context context, ImageRequest request) throws IOException {
        return "assets".equals(request.scheme) ? context.getAssets().open(request.path)
                : new FileInputStream(request.path);
    }
}
