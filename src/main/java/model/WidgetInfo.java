package model;

/**
 * A home-screen widget the app offers: its preview picture, its name and its provider.
 */
public class WidgetInfo {

    private final int previewImage;
    private final int title;
    private final Class<?> providerClass;

    public WidgetInfo(int previewImage, int title, Class<?> providerClass) {
        this.previewImage = previewImage;
        this.title = title;
        this.providerClass = providerClass;
    }

    /**
     * The drawable resource of the preview.
     */
    public int getPreviewImage() {
        return previewImage;
    }

    /**
     * The string resource of the name.
     */
    public int getTitle() {
        return title;
    }

    public Class<?> getProviderClass() {
        return providerClass;
    }
}
