/*
 * Makes the copy current and resyncs the bars, keeps the earlier theme color if it differed from
 * its main color, applies the copy and selects a fresh clone in the list.
 */
package com.prisario.music.activity;

import theme.ThemeManager;

class ApplyThemeUpdate implements Runnable {
    final ApplyThemeTask task;

    ApplyThemeUpdate(ApplyThemeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.currentTheme = task.target;
        task.activity.syncSeekBars(task.target);
        if (task.current.getThemeColor() != task.current.getMainColor()) {
            task.target.setThemeColor(task.current.getThemeColor());
        }
        ThemeManager.getInstance().changeTheme(task.target);
        task.activity.themeAdapter.setSelectedTheme(task.target.cloneTheme(false));
    }
}
