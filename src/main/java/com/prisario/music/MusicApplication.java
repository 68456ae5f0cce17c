package com.prisario.music;

import android.app.Application;

import app.util.MusicPreferences;
import common.AppContext;

/**
 * The program's Application, named in the manifest; Android creates it before the first screen.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        MusicPreferences.getInstance();
    }
}
