package transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page change effects of the cover pager, by the index PageEffectDialog stores: 0 plain slide,
 * 1 depth, 2 zoom out, 3 cube out, 4 cube in, 5 rotate down, 6 rotate up, 7 fade, 8 flip
 * horizontally, 9 flip vertically, 10 accordion, 11 zoom in, 12 stack, 13 tablet. Other indexes
 * slide plainly.
 */
public class PagerTransformer implements ViewPager.PageTransformer {

    private final int effect;

    public PagerTransformer(int effect) {
        this.effect = effect;
    }

    /**
     * Puts the page back as the plain slide leaves it.
     */
    public void resetPage(View page) {
        page.setTranslationX(0f);
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setRotation(0f);
        page.setRotationX(0f);
        page.setRotationY(0f);
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
    }

    /**
     * position is the page's place relative to the shown one: 0 shown, -1 one page to the left,
     * 1 one page to the right.
     */
    @Override
    public void transformPage(View page, float position) {
        resetPage(page);
        float width = page.getWidth();
        float height = page.getHeight();
        float offset = Math.abs(position);
        switch (effect) {
            case 1:
                if (position > 0 && position <= 1) {
                    page.setTranslationX(-width * position);
                    page.setAlpha(1 - position);
                    page.setScaleX(0.75f + 0.25f * (1 - position));
                    page.setScaleY(0.75f + 0.25f * (1 - position));
                }
                break;
            case 2:
                float scale = Math.max(0.85f, 1 - offset);
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
                break;
            case 3:
                page.setPivotX(position < 0 ? width : 0);
                page.setRotationY(90 * position);
                break;
            case 4:
                page.setPivotX(position > 0 ? 0 : width);
                page.setRotationY(-90 * position);
                break;
            case 5:
                page.setPivotY(height);
                page.setRotation(-15 * position);
                break;
            case 6:
                page.setPivotY(0);
                page.setRotation(15 * position);
                break;
            case 7:
                page.setTranslationX(-width * position);
                page.setAlpha(1 - offset);
                break;
            case 8:
                page.setTranslationX(-width * position);
                page.setRotationY(180 * position);
                page.setAlpha(offset < 0.5f ? 1 : 0);
                break;
            case 9:
                page.setTranslationX(-width * position);
                page.setRotationX(180 * position);
                page.setAlpha(offset < 0.5f ? 1 : 0);
                break;
            case 10:
                page.setPivotX(position < 0 ? 0 : width);
                page.setScaleX(Math.max(0, 1 - offset));
                break;
            case 11:
                page.setScaleX(Math.max(0, 1 - offset));
                page.setScaleY(Math.max(0, 1 - offset));
                break;
            case 12:
                page.setTranslationX(position < 0 ? 0 : -width * position);
                break;
            case 13:
                page.setRotationY(-30 * position);
                break;
            default:
                break;
        }
    }
}
