package cover;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * A loaded cover with the colour that tints what is drawn around it: the cover's average colour.
 */
public class AlbumCover {

    private final Bitmap bitmap;
    private final int color;

    public AlbumCover(Bitmap bitmap) {
        this.bitmap = bitmap;
        color = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0) | 0xFF000000;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getColor() {
        return color;
    }

    /**
     * Glide's step from a decoded cover bitmap to an AlbumCover.
     */
    static class Transcoder implements ResourceTranscoder<Bitmap, AlbumCover> {

        @Override
        public Resource<AlbumCover> transcode(Resource<Bitmap> toTranscode, Options options) {
            return new SimpleResource<>(new AlbumCover(toTranscode.get()));
        }
    }
}
