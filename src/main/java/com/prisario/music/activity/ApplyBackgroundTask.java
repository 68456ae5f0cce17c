/*
 * Prepares the replacement for a removed, selected theme off the UI thread, then posts
 * ApplyBackgroundUpdate. Only the initAsync path can fail, and then a toast is shown and no UI
 * update is posted.
 */
package com.prisario.music.activity;

import app.skin.ColorThemeBase;
import app.skin.CustomColorThemeFactory;

import free.download.mp3.audio.music.R;

import util.ToastUtils;

import theme.Theme;

class ApplyBackgroundTask implements Runnable {
    final ActivityTheme activity;
    final Theme current;
    final CustomColorThemeFactory factory;
    final ColorThemeBase target;

    ApplyBackgroundTask(ActivityTheme activity, Theme current, CustomColorThemeFactory factory, ColorThemeBase target) {
        this.activity = activity;
        this.current = current;
        this.factory = factory;
        this.target = target;
    }

    @Override
    public void run() {
        // Themes of type 99 are handed to the factory instead of being prepared here
        if (current.getType() == 99) {
            factory.applyTheme(true, activity, target);
        } else {
            if (!target.initAsync(activity)) {
                ToastUtils.show(activity, R.string.failed);
                return;
            }
        }

        activity.runOnUiThread(new ApplyBackgroundUpdate(this));
    }
}
