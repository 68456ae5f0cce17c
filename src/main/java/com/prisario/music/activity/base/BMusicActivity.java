package com.prisario.music.activity.base;

/**
 * The base of the screens that host the music fragments and dialogs; a BaseActivity.
 */
public abstract class BMusicActivity extends BaseActivity {
}
