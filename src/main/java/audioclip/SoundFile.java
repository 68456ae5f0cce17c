package audioclip;

import com.prisario.music.entity.Music;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;

import clipwriter.ClipWriter;
import common.FileUtils;
import common.Logger;

/**
 * A decoded sound: its file and, for each frame of samplesPerFrame samples, the frame's gain
 * (its loudness, 0 for silence). fromMusic reads MP3 files (MPEG audio layer III frames, the gain
 * being a frame's global gain) and 16-bit PCM WAV files (frames of 1024 samples, the gain being
 * the loudest sample's high byte); a range of frames can then be written as a file of the same
 * format.
 */
public class SoundFile {

    private static final int WAV_FRAME_SAMPLES = 1024;
    private static final int[][] MP3_BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[][] MP3_SAMPLE_RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private final File file;
    private final int sampleRate;
    private final int samplesPerFrame;
    private final int[] frameGains;
    /** "MP3" or "WAV"; null for a sound made from gains alone, which cannot be written. */
    private String format;
    private int channels;
    private int bitsPerSample;
    private int[] frameOffsets;
    private int[] frameSizes;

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

    /**
     * True for the file extensions fromMusic reads: mp3 and wav, in any letter case.
     */
    public static boolean isSupported(String extension) {
        return "mp3".equalsIgnoreCase(extension) || "wav".equalsIgnoreCase(extension);
    }

    /**
     * Reads the track's file; null when it cannot be read or holds no frames. Slow: call it off the
     * main thread.
     */
    public static SoundFile fromMusic(Music music) {
        File file = new File(music.getPath());
        try {
            SoundFile sound = "wav".equalsIgnoreCase(FileUtils.getExtension(music.getPath(), false))
                    ? readWav(file) : readMp3(file);
            return sound.getNumFrames() > 0 ? sound : null;
        } catch (IOException | RuntimeException e) {
            Logger.error("SoundFile", e);
            return null;
        }
    }

    /**
     * The format, sample rate, average bit rate and channel count, e.g. "MP3, 44100 Hz, 128 kbps,
     * 2 ch".
     */
    public String getInfo() {
        long bytes = 0;
        for (int size : frameSizes) {
            bytes += size;
        }
        long ms = Math.max(1, (long) getNumFrames() * samplesPerFrame * 1000 / sampleRate);
        return String.format(Locale.US, "%s, %d Hz, %d kbps, %d ch", format, sampleRate, bytes * 8 / ms, channels);
    }

    /**
     * Writes frames startFrame to startFrame + numFrames - 1 (kept within the sound) through the
     * writer and publishes the clip. False when writing or publishing fails.
     */
    public boolean writeClip(ClipWriter writer, int startFrame, int numFrames) {
        int from = Math.max(0, Math.min(startFrame, getNumFrames() - 1));
        int to = Math.min(getNumFrames(), from + numFrames);
        try (OutputStream out = writer.open(); RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if ("WAV".equals(format)) {
                long dataSize = 0;
                for (int i = from; i < to; i++) {
                    dataSize += frameSizes[i];
                }
                out.write(createWavHeader(dataSize));
            }
            byte[] buffer = new byte[8192];
            for (int i = from; i < to; i++) {
                in.seek(frameOffsets[i]);
                for (int left = frameSizes[i]; left > 0; ) {
                    int read = in.read(buffer, 0, Math.min(left, buffer.length));
                    if (read < 0) {
                        throw new EOFException();
                    }
                    out.write(buffer, 0, read);
                    left -= read;
                }
            }
        } catch (IOException e) {
            Logger.error("SoundFile", e);
            return false;
        }
        return writer.publish();
    }

    private SoundFile withFrames(String format, int channels, int bitsPerSample, int[] offsets, int[] sizes) {
        this.format = format;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
        this.frameOffsets = offsets;
        this.frameSizes = sizes;
        return this;
    }

    /**
     * Walks the MPEG audio frames after an ID3v2 tag, skipping bytes that are no layer III frame
     * header and a leading Xing/Info frame (VBR data, no sound).
     */
    private static SoundFile readMp3(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long length = in.length();
            byte[] head = new byte[48];
            int offset = 0;
            int count = 0;
            int sampleRate = 0;
            int samples = 0;
            int channels = 0;
            int[] offsets = new int[256];
            int[] sizes = new int[256];
            int[] gains = new int[256];
            in.readFully(head, 0, 10);
            if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                offset = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
            }
            while (offset + 4 <= length) {
                in.seek(offset);
                int read = in.read(head, 0, head.length);
                int version = (head[1] >> 3) & 3;
                int bitrateIndex = (head[2] >> 4) & 15;
                int rateIndex = (head[2] >> 2) & 3;
                if ((head[0] & 0xff) != 0xff || (head[1] & 0xe0) != 0xe0 || version == 1 || ((head[1] >> 1) & 3) != 1
                        || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                    offset++;
                    continue;
                }
                boolean mpeg1 = version == 3;
                boolean mono = ((head[3] >> 6) & 3) == 3;
                int rate = MP3_SAMPLE_RATES[version][rateIndex];
                int size = (mpeg1 ? 144000 : 72000) * MP3_BITRATES[mpeg1 ? 0 : 1][bitrateIndex] / rate + ((head[2] >> 1) & 1);
                String frameText = new String(head, 0, Math.max(0, read), "ISO-8859-1");
                if (count == 0 && (frameText.contains("Xing") || frameText.contains("Info"))) {
                    offset += size;
                    continue;
                }
                // The global gain of the first granule's first channel, after the header, the CRC
                // and the side information's leading fields.
                int gainBit = ((head[1] & 1) == 0 ? 48 : 32) + (mpeg1 ? (mono ? 39 : 41) : (mono ? 30 : 31));
                int gain = ((head[gainBit / 8] & 0xff) << 8 | (head[gainBit / 8 + 1] & 0xff)) >> (8 - gainBit % 8) & 0xff;
                if (count == offsets.length) {
                    offsets = Arrays.copyOf(offsets, count * 2);
                    sizes = Arrays.copyOf(sizes, count * 2);
                    gains = Arrays.copyOf(gains, count * 2);
                }
                offsets[count] = offset;
                sizes[count] = (int) Math.min(size, length - offset);
                gains[count] = gain;
                count++;
                sampleRate = rate;
                samples = mpeg1 ? 1152 : 576;
                channels = mono ? 1 : 2;
                offset += size;
            }
            return new SoundFile(file, Math.max(1, sampleRate), Math.max(1, samples), Arrays.copyOf(gains, count))
                    .withFrames("MP3", channels, 16, Arrays.copyOf(offsets, count), Arrays.copyOf(sizes, count));
        }
    }

    /**
     * Reads a RIFF WAVE file of 16-bit PCM samples; another encoding is refused with an
     * IOException.
     */
    private static SoundFile readWav(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte[] id = new byte[4];
            in.readFully(id);
            int riffSize = Integer.reverseBytes(in.readInt());
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "ISO-8859-1"))) {
                throw new IOException("Not a WAVE file: " + file);
            }
            int offset = 12;
            int channels = 0;
            int sampleRate = 0;
            int bits = 0;
            while (true) {
                in.readFully(id);
                int chunkSize = Integer.reverseBytes(in.readInt());
                offset += 8;
                String chunk = new String(id, "ISO-8859-1");
                if ("fmt ".equals(chunk)) {
                    int encoding = Short.reverseBytes(in.readShort());
                    channels = Short.reverseBytes(in.readShort());
                    sampleRate = Integer.reverseBytes(in.readInt());
                    skip(in, 6);
                    bits = Short.reverseBytes(in.readShort());
                    if (encoding != 1 || bits != 16) {
                        throw new IOException("Not 16-bit PCM: " + file);
                    }
                    skip(in, chunkSize - 16);
                } else if ("data".equals(chunk)) {
                    return readWavFrames(file, in, offset, Math.min(chunkSize, riffSize + 8 - offset), channels, sampleRate);
                } else {
                    skip(in, chunkSize + (chunkSize & 1));
                }
                offset += chunkSize + (chunkSize & 1);
            }
        }
    }

    private static SoundFile readWavFrames(File file, InputStream in, int offset, int dataSize, int channels, int sampleRate)
            throws IOException {
        int frameBytes = WAV_FRAME_SAMPLES * channels * 2;
        int count = (dataSize + frameBytes - 1) / frameBytes;
        int[] offsets = new int[count];
        int[] sizes = new int[count];
        int[] gains = new int[count];
        byte[] frame = new byte[frameBytes];
        for (int i = 0; i < count; i++) {
            offsets[i] = offset + i * frameBytes;
            sizes[i] = Math.min(frameBytes, dataSize - i * frameBytes);
            int read = 0;
            while (read < sizes[i]) {
                int n = in.read(frame, read, sizes[i] - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            int max = 0;
            for (int b = 0; b + 1 < read; b += 2) {
                max = Math.max(max, Math.abs((short) ((frame[b + 1] << 8) | (frame[b] & 0xff))));
            }
            gains[i] = max >> 8;
        }
        return new SoundFile(file, sampleRate, WAV_FRAME_SAMPLES, gains)
                .withFrames("WAV", channels, 16, offsets, sizes);
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                throw new EOFException();
            }
            count -= skipped;
        }
    }

    /**
     * The 44-byte RIFF header of a 16-bit PCM WAV file with dataSize bytes of samples.
     */
    private byte[] createWavHeader(long dataSize) {
        int blockAlign = channels * bitsPerSample / 8;
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(sampleRate).putInt(sampleRate * blockAlign)
                .putShort((short) blockAlign).putShort((short) bitsPerSample).put("data".getBytes()).putInt((int) dataSize);
        return header.array();
    }
}
