package target;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;

/**
 * A Glide target bound to a view whose failure and clear steps do nothing unless a subclass
 * overrides them.
 */
public abstract class BaseViewTarget<T extends View, Z> extends CustomViewTarget<T, Z> {

    public BaseViewTarget(T view) {
        super(view);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    public void onResourceCleared(Drawable placeholder) {
    }
}
