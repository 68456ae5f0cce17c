/*
 * Lists the app's home-screen widgets: a single entry, the music widget with its preview drawable,
 * name string and provider class.
 */
package widget;

import java.util.Collections;
import java.util.List;

import free.download.mp3.audio.music.R;
import model.WidgetInfo;

/**
 * The home-screen widgets of the app.
 */
public class WidgetRegistry {

    public static List<WidgetInfo> getWidgets() {
        return Collections.singletonList(new WidgetInfo(R.drawable.widget_preview_music, R.string.widget_music,
                MusicWidgetProvider.class));
    }
}
