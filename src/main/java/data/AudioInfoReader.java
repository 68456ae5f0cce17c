package data;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.prisario.music.entity.Music;

import common.Logger;

/**
 * Reads a track file's audio format; call off the main thread.
 */
public class AudioInfoReader {

    private static final AudioInfoReader INSTANCE = new AudioInfoReader();

    public static AudioInfoReader getInstance() {
        return INSTANCE;
    }

    /**
     * The bit rate (bits per second) and sample rate (Hz) of the track's file; 0 where the file does not tell.
     */
    public int[] readInfo(Music music) {
        int[] info = new int[2];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        MediaExtractor extractor = new MediaExtractor();
        try {
            retriever.setDataSource(music.getPath());
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            info[0] = bitrate == null ? 0 : Integer.parseInt(bitrate);
            extractor.setDataSource(music.getPath());
            if (extractor.getTrackCount() > 0) {
                MediaFormat format = extractor.getTrackFormat(0);
                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    info[1] = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            }
        } catch (Exception e) {
            Logger.error("AudioInfoReader", e);
        } finally {
            extractor.release();
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.error("AudioInfoReader", e);
            }
        }
        return info;
    }
}
