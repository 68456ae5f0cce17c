package image;

import android.graphics.Bitmap;

/**
 * A picture for BitmapDecoder.load: where it is (scheme "assets" for a file in the app's assets,
 * "file" for a file path), the size and config to decode it at, and the step run on the result.
 */
public class ImageRequest {

    public Bitmap.Config config;
    public int width;
    public int height;
    public String scheme;
    public String path;
    public DecodeTransformation transformation;
}
