package com.prisario.music.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import free.download.mp3.audio.music.R;

/**
 * The launcher activity: the program's main screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
