package com.prisario.music.activity.base;

/**
 * The base of the program's screens; the hosts of the music fragments and dialogs, which name BMusicActivity.
 */
public abstract class BaseActivity extends BMusicActivity {
}
