package com.prisario.music.model.glvisualizer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A spectrum drawn with OpenGL ES 2.0 from the visualizer's FFT data. There are eight types: the
 * bars stand on the bottom edge (types 0 to 3) or grow both ways from the middle (4 to 7), in
 * 16, 32, 48 or 64 bars. Each frame a bar jumps up to its new level or falls back slowly; while
 * not playing all bars fall.
 */
public class OpenGLVisualizer extends GLSurfaceView {

    public static final int TYPE_COUNT = 8;
    /**
     * How far a bar falls per frame.
     */
    private static final float FALL = 0.04f;
    /**
     * The loudest bin of 8-bit FFT data is about 181 (45 dB).
     */
    private static final float MAX_DB = 45f;

    private volatile int type;
    private float[] levels;

    public OpenGLVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        levels = new float[getBarCount(type)];
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(new SpectrumRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    private static int getBarCount(int type) {
        return 16 * (type % 4 + 1);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        levels = new float[getBarCount(type)];
        GLVisualizerManager.getInstance().publish(levels);
        requestRender();
    }

    /**
     * Moves on to the next type, after the last back to the first.
     */
    public void toggle() {
        setType((type + 1) % TYPE_COUNT);
    }

    /**
     * Drops every bar to zero.
     */
    public void reset() {
        levels = new float[getBarCount(type)];
        GLVisualizerManager.getInstance().publish(levels);
        requestRender();
    }

    /**
     * Turns one frame of FFT data (Visualizer.getFft: the real parts of the first and last bins,
     * then a real and an imaginary byte per bin) into bar levels and draws them. The bins are
     * shared out over the bars on a logarithmic scale, so low notes get as many bars as high
     * ones; a bar's level is the loudest of its bins in decibels over MAX_DB.
     */
    public void processFrame(boolean playing, byte[] fft) {
        int bins = fft == null ? 0 : fft.length / 2;
        for (int bar = 0; bar < levels.length; bar++) {
            float target = 0;
            if (playing && bins > 1) {
                int from = (int) Math.pow(bins - 1, (double) bar / levels.length);
                int to = Math.max(from + 1, (int) Math.pow(bins - 1, (double) (bar + 1) / levels.length));
                for (int bin = Math.max(1, from); bin < Math.min(bins, to); bin++) {
                    float magnitude = (float) Math.hypot(fft[2 * bin], fft[2 * bin + 1]);
                    float db = magnitude > 1 ? (float) (20 * Math.log10(magnitude)) : 0;
                    target = Math.max(target, Math.min(1, db / MAX_DB));
                }
            }
            levels[bar] = Math.max(target, levels[bar] - FALL);
        }
        GLVisualizerManager.getInstance().publish(levels);
        requestRender();
    }

    private class SpectrumRenderer implements Renderer {

        private static final String VERTEX_SHADER =
                "attribute vec2 aPosition;\n"
                        + "void main() {\n"
                        + "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                        + "}\n";
        private static final String FRAGMENT_SHADER =
                "precision mediump float;\n"
                        + "uniform vec4 uColor;\n"
                        + "void main() {\n"
                        + "  gl_FragColor = uColor;\n"
                        + "}\n";

        private int program;
        private int positionHandle;
        private int colorHandle;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            colorHandle = GLES20.glGetUniformLocation(program, "uColor");
        }

        private int loadShader(int kind, String source) {
            int shader = GLES20.glCreateShader(kind);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        /**
         * Two triangles per bar in clip space, a fifth of each bar's slot left as a gap.
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            float[] frame = GLVisualizerManager.getInstance().getLevels();
            if (frame.length == 0) {
                return;
            }
            boolean fromMiddle = type >= 4;
            float slot = 2f / frame.length;
            float[] vertices = new float[frame.length * 12];
            for (int i = 0; i < frame.length; i++) {
                float left = -1 + slot * i + slot * 0.1f;
                float right = left + slot * 0.8f;
                float bottom = fromMiddle ? -frame[i] : -1;
                float top = fromMiddle ? frame[i] : -1 + 2 * frame[i];
                float[] bar = {left, bottom, right, bottom, left, top, left, top, right, bottom, right, top};
                System.arraycopy(bar, 0, vertices, i * 12, 12);
            }
            FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(vertices).position(0);
            GLES20.glUseProgram(program);
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer);
            GLES20.glUniform4f(colorHandle, 1f, 1f, 1f, 0.85f);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.length / 2);
            GLES20.glDisableVertexAttribArray(positionHandle);
        }
    }
}
