/*
 * Callbacks for one lyric load: whether it can and should run, when it starts, and its result.
 */
package app.lyric;

import android.content.Context;

import app.model.LyricResult;

public interface LyricCallback {

    boolean canLoad(Context context);

    boolean shouldLoad(LyricRequest request);

    void onLoadStart(LyricRequest request);

    void onLyricLoaded(LyricRequest request, LyricResult result);
}
