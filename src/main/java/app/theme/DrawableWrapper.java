package app.theme;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable with a layer of one colour over it, e.g. a theme picture darkened by a
 * translucent black.
 */
public class DrawableWrapper extends androidx.appcompat.graphics.drawable.DrawableWrapper {

    private final Paint overlayPaint = new Paint();

    public DrawableWrapper(Drawable drawable) {
        super(drawable);
        overlayPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * Sets the colour drawn over the wrapped drawable; a fully transparent colour draws nothing.
     */
    public void setOverlayColor(int color) {
        overlayPaint.setColor(color);
        invalidateSelf();
    }

    public int getOverlayColor() {
        return overlayPaint.getColor();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (Color.alpha(overlayPaint.getColor()) != 0) {
            canvas.drawRect(getBounds(), overlayPaint);
        }
    }
}
