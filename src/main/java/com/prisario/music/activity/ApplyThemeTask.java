/*
 * Initializes a theme copy on a worker thread. On success it posts ApplyThemeUpdate to the UI
 * thread; on failure it shows a toast and changes nothing.
 */
package com.prisario.music.activity;

import app.skin.ColorThemeBase;

import free.download.mp3.audio.music.R;

import util.ToastUtils;

import theme.Theme;

class ApplyThemeTask implements Runnable {
    final ActivityTheme activity;
    final ColorThemeBase target;
    final Theme current;

    ApplyThemeTask(ActivityTheme activity, ColorThemeBase target, Theme current) {
        this.activity = activity;
        this.target = target;
        this.current = current;
    }

    @Override
    public void run() {
        if (!target.initAsync(activity)) {
            ToastUtils.show(activity, R.string.failed);
            return;
        }
        activity.runOnUiThread(new ApplyThemeUpdate(this));
    }
}
