/*
 * Runs the theme's initAsync off the caller's thread. If it fails, it shows a failure toast and
 * stops; if not, it posts a RefreshSelectionTask to the activity's UI thread to switch themes.
 */
package adapter;

import app.skin.ColorThemeBase;

import free.download.mp3.audio.music.R;

import util.ToastUtils;

class ApplyThemeTask implements Runnable {
  final SkinAdapter skinAdapter;
  final ColorThemeBase theme;

  ApplyThemeTask(SkinAdapter skinAdapter, ColorThemeBase theme) {
    this.skinAdapter = skinAdapter;
    this.theme = theme;
  }

  @Override
  public void run() {
    if (!theme.initAsync(skinAdapter.activity)) {
      ToastUtils.show(skinAdapter.activity, R.string.failed);
      return;
    }
    skinAdapter.activity.runOnUiThread(new RefreshSelectionTask(this));
  }
}
