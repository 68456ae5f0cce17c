package com.prisario.music.model.glvisualizer;

/**
 * Hands the bar levels of the latest frame from the visualizer, which computes them on the main
 * thread, to its renderer, which draws them on the GL thread.
 */
public class GLVisualizerManager {

    private static GLVisualizerManager instance;

    private float[] levels = new float[0];

    public static synchronized GLVisualizerManager getInstance() {
        if (instance == null) {
            instance = new GLVisualizerManager();
        }
        return instance;
    }

    synchronized void publish(float[] levels) {
        this.levels = levels.clone();
    }

    /**
     * The levels last published, each from 0 to 1.
     */
    synchronized float[] getLevels() {
        return levels;
    }

    /**
     * Drops the last frame, so the next screen starts from silence.
     */
    public synchronized void release() {
        levels = new float[0];
    }
}
