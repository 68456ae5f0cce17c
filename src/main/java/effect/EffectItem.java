package effect;

/**
 * One visual effect page: its background and cover images (models for MusicCoverUtils), its
 * title and the colour its marks are drawn in.
 */
public class EffectItem {

    public Object background;
    public Object cover;
    public String title;
    public int colorRes;

    public EffectItem(Object background, Object cover, String title, int colorRes) {
        this.background = background;
        this.cover = cover;
        this.title = title;
        this.colorRes = colorRes;
    }
}
