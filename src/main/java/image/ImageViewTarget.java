package image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Sets the drawable only for e and g; l and m leave the view as it is.
 */
public class ImageViewTarget extends l2.d_2<ImageView, Drawable> {

    public ImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void l(Drawable placeholder) {

    }

    @Override
    protected void m(Drawable placeholder) {

    }

    @Override
    public void e(Drawable resource, m2.b_2<? super Drawable> transition) {
        d.setImageDrawable(resource);
    }

    @Override
    public void g(Drawable errorDrawable) {
        d.setImageDrawable(errorDrawable);
    }
}
