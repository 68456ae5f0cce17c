/*
 * Finishes ApplyBackgroundTask on the UI thread: makes the target current, resyncs the bars,
 * applies it unless the earlier theme had type 99, then selects and scrolls to what ThemeManager
 * reports.
 */
package com.prisario.music.activity;

import app.skin.ColorThemeBase;

import theme.ThemeManager;

class ApplyBackgroundUpdate implements Runnable {
    final ApplyBackgroundTask task;

    ApplyBackgroundUpdate(ApplyBackgroundTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.currentTheme = task.target;
        task.activity.syncSeekBars(task.target);
        if (task.current.getType() != 99) {
            ThemeManager.getInstance().changeTheme(task.target);
        }
        task.activity.themeAdapter.setSelectedTheme((ColorThemeBase) ThemeManager.getInstance().getTheme());
        task.activity.layoutManager.scrollToPositionWithOffset(task.activity.themeAdapter.getSelectedPosition(), 0);
    }
}
