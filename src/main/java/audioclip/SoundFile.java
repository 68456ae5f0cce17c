package audioclip;

import java.io.File;

/**
 * A decoded sound: its file and, for each frame of samplesPerFrame samples, the frame's gain
 * (its loudness, 0 for silence).
 */
public class SoundFile {

    private final File file;
    private final int sampleRate;
    private final int samplesPerFrame;
    private final int[] frameGains;

    public SoundFile(File file, int sampleRate, int samplesPerFrame, int[] frameGains) {
        this.file = file;
        this.sampleRate = sampleRate;
        this.samplesPerFrame = samplesPerFrame;
        this.frameGains = frameGains;
    }

    public File getFile() {
        return file;
    }

    /**
     * Samples per second.
     */
    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }
}
