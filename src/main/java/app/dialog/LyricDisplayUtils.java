/*
 * Opens the lyric settings menu from one of two string arrays, then a second list for the chosen
 * setting through showChoice. Each choice is written to MusicPreferences first and only then
 * posted as a LyricSettingEvent with the matching flag set, so listeners read the new value. Menu
 * positions are tied to the order of the array entries. Positions 6 and 7 can only be tapped when
 * the chosen array has that many entries.
 */
package app.dialog;

import android.widget.AdapterView;

import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;

import java.util.Arrays;
import java.util.List;

import app.event.LyricSettingEvent;
import app.model.LyricResult;
import app.util.DialogFactory;
import app.util.MusicPreferences;
import dialog.DialogTracker;
import dialog.ListDialog;
import free.download.mp3.audio.music.R;
import util.IntArrayUtils;

/**
 * The lyric display settings of the now-playing screen.
 */
public class LyricDisplayUtils {

    /**
     * Sizes matched by index to lyric_text_size_entries; the tapped position is used directly as
     * the index here, so the two must stay in step.
     */
    private static final int[] TEXT_SIZES = {12, 14, 16, 18, 20, 22, 24};
    /**
     * ARGB colour ints matched by index to lyric_color_entries, in the same way as the sizes.
     */
    private static final int[] COLORS = {0xFFFFDB65, 0xFFFFFFFF, 0xFFFF5A5A, 0xFF4CD964, 0xFF3E9BFF, 0xFFFF1181};

    /**
     * Whether the result holds a lyric to show.
     */
    public static boolean handleLyricResult(BaseActivity activity, LyricResult result) {
        // Only state 1 (loaded) counts; the failed, not found and none states all give false.
        return result.getState() == LyricResult.STATE_LOADED;
    }

    /**
     * Lists the lyric settings: text size, colour, alignment, font style and auto scroll, each
     * saved and told to the lyric views with a LyricSettingEvent, and the status bar lyrics screen;
     * with a lyric loaded also the timing shift (LyricAdjustDialog) and the feedback dialog.
     */
    public static void showLyricDialog(BaseActivity activity, boolean lyricLoaded) {
        // The array chosen here decides whether the timing and feedback entries exist.
        List<String> items = Arrays.asList(activity.getResources().getStringArray(
                lyricLoaded ? R.array.lyric_setting_loaded_entries : R.array.lyric_setting_entries));
        ListDialog.ListDialogBuilder builder = DialogFactory.createListDialogBuilder(activity);
        builder.title = activity.getString(R.string.lyric_setting);
        builder.items = items;
        builder.onItemClickListener = (parent, view, position, id) -> {
            DialogTracker.reset();
            MusicPreferences preferences = MusicPreferences.getInstance();
            switch (position) {
                case 0:
                    showChoice(activity, R.string.lyric_text_size, R.array.lyric_text_size_entries,
                            IntArrayUtils.indexOf(TEXT_SIZES, preferences.getLyricTextSize()), (p, v, which, i) -> {
                                preferences.setLyricTextSize(TEXT_SIZES[which]);
                                // Flag order is text size, colour, auto scroll, alignment,
                                // typeface; only the first is set here.
                                activity.postEvent(new LyricSettingEvent(true, false, false, false, false));
                            });
                    break;
                case 1:
                    showChoice(activity, R.string.lyric_text_color, R.array.lyric_color_entries,
                            IntArrayUtils.indexOf(COLORS, preferences.getLyricColor()), (p, v, which, i) -> {
                                preferences.setLyricColor(COLORS[which]);
                                activity.postEvent(new LyricSettingEvent(false, true, false, false, false));
                            });
                    break;
                case 2:
                    showChoice(activity, R.string.lyric_align, R.array.lyric_align_entries,
                            preferences.getInt("lyric_align", 1), (p, v, which, i) -> {
                                preferences.putInt("lyric_align", which);
                                activity.postEvent(new LyricSettingEvent(false, false, false, true, false));
                            });
                    break;
                case 3:
                    showChoice(activity, R.string.lyric_font_style, R.array.lyric_style_entries,
                            preferences.getInt("lyric_style", 0), (p, v, which, i) -> {
                                preferences.putInt("lyric_style", which);
                                activity.postEvent(new LyricSettingEvent(false, false, false, false, true));
                            });
                    break;
                case 4:
                    showChoice(activity, R.string.lyric_auto_scroll, R.array.lyric_auto_scroll_entries,
                            preferences.getBoolean("lyric_auto_scroll", false) ? 1 : 0, (p, v, which, i) -> {
                                preferences.putBoolean("lyric_auto_scroll", which == 1);
                                // The third flag is the one for auto scroll.
                                activity.postEvent(new LyricSettingEvent(false, false, true, false, false));
                            });
                    break;
                case 5:
                    ActivityStatusBarLyrics.start(activity);
                    break;
                case 6:
                    // Reachable only from the loaded array, which has the extra entries.
                    LyricAdjustDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                    break;
                case 7:
                    LyricFeedbackDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                    break;
                default:
                    break;
            }
        };
        ListDialog.show(activity, builder);
    }

    /**
     * A list of the array's entries with the selected one marked; a choice closes it and goes to
     * the listener.
     */
    private static void showChoice(BaseActivity activity, int titleId, int arrayId, int selected,
                                   AdapterView.OnItemClickListener listener) {
        ListDialog.ListDialogBuilder builder = DialogFactory.createListDialogBuilder(activity);
        builder.title = activity.getString(titleId);
        builder.items = Arrays.asList(activity.getResources().getStringArray(arrayId));
        // Marks the current value; the caller's index is passed on as is.
        builder.selectedIndex = selected;
        // The wrapper resets the tracker, then passes the click on with the same arguments, so
        // callers receive the tapped position as which.
        builder.onItemClickListener = (parent, view, position, id) -> {
            DialogTracker.reset();
            listener.onItemClick(parent, view, position, id);
        };
        ListDialog.show(activity, builder);
    }
}
