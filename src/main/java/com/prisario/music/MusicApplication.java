package com.prisario.music;

import android.app.Application;

/**
 * The program's Application, named in the manifest; Android creates it before the first screen.
 */
public class MusicApplication extends Application {
}
