/*
 * Fills the app's home-screen widget. On each update one RemoteViews layout is built: its title
 * opens MainActivity, and its three buttons start ActivityShortcutLauncher with a shuffle, play or
 * search action. That same layout is then pushed to every widget id passed in.
 */
package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.activity.MainActivity;

import free.download.mp3.audio.music.R;
import util.ObjectStash;

/**
 * The app's home-screen widget: the app's name, which opens it, and buttons that shuffle all songs,
 * play, and search, through ActivityShortcutLauncher's actions.
 */
public class MusicWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_music);
        // Request code 0 here and 1 to 3 below keep the four PendingIntents apart, so
        // FLAG_UPDATE_CURRENT on one does not replace another.
        views.setOnClickPendingIntent(R.id.widget_music_title, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), ObjectStash.getPendingIntentFlags()));
        views.setOnClickPendingIntent(R.id.widget_music_shuffle, action(context, 1, "com.prisario.music.ACTION_SHUFFLE"));
        views.setOnClickPendingIntent(R.id.widget_music_play, action(context, 2, "com.prisario.music.ACTION_PLAY"));
        views.setOnClickPendingIntent(R.id.widget_music_search, action(context, 3, "com.prisario.music.ACTION_SEARCH"));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Wraps an explicit intent for ActivityShortcutLauncher that carries the given action.
     */
    private static PendingIntent action(Context context, int requestCode, String action) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class).setAction(action);
        return PendingIntent.getActivity(context, requestCode, intent, ObjectStash.getPendingIntentFlags());
    }
}
