/*
 * Runs on the UI thread after a theme has loaded. It makes that theme current, then gives the
 * adapter a fresh clone to mark as selected.
 */
package adapter;

import theme.ThemeManager;

class RefreshSelectionTask implements Runnable {
    final ApplyThemeTask applyTask;

    RefreshSelectionTask(ApplyThemeTask applyTask) {
        this.applyTask = applyTask;
    }

    @Override
    public void run() {
        ThemeManager.getInstance().changeTheme(applyTask.theme);
        applyTask.skinAdapter.setSelectedTheme(applyTask.theme.cloneTheme(false));
    }
}
