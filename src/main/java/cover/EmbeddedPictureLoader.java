/*
 * Reads the picture stored in an audio file's tags and hands its bytes to Glide, which decodes
 * them as it would any image file. handles picks which string models come here, buildLoadData keys
 * each load by the path, and the Fetcher reads the file on Glide's loading thread. Each Factory
 * build gives a loader with no state, and each fetch opens and frees its own retriever.
 */
package cover;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;

/**
 * Glide's loader of the picture embedded in an audio file's tags, for paths of audio files. A file
 * without a picture fails the fetch, so Glide goes on to its other loaders and then the error image.
 */
class EmbeddedPictureLoader implements ModelLoader<String, ByteBuffer> {

    @Override
    public LoadData<ByteBuffer> buildLoadData(String model, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(model), new Fetcher(model));
    }

    /**
     * True for an absolute path whose name is an audio file's, such as "/music/a.mp3".
     */
    @Override
    public boolean handles(String model) {
        // Only absolute paths are checked: album-art content uris and file uris with a query don't
        // start with "/", so other loaders take them. A name with an unknown extension gives null
        // and is refused.
        String type = model.startsWith("/") ? URLConnection.guessContentTypeFromName(model) : null;
        return type != null && type.startsWith("audio/");
    }

    static class Factory implements ModelLoaderFactory<String, ByteBuffer> {

        @Override
        public ModelLoader<String, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
            return new EmbeddedPictureLoader();
        }

        @Override
        public void teardown() {
        }
    }

    private static class Fetcher implements DataFetcher<ByteBuffer> {

        private final String path;

        Fetcher(String path) {
            this.path = path;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super ByteBuffer> callback) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // A missing or unreadable file throws a RuntimeException here, which the catch
                // below turns into a failed load.
                retriever.setDataSource(path);
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null) {
                    callback.onDataReady(ByteBuffer.wrap(picture));
                } else {
                    // A failed load rather than empty data lets Glide try its next loader and then
                    // show the error image.
                    callback.onLoadFailed(new FileNotFoundException("No picture in " + path));
                }
            } catch (RuntimeException e) {
                callback.onLoadFailed(e);
            } finally {
                try {
                    // Runs on every path, success or failure, so no retriever is left holding the
                    // file.
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the bytes came from the device, not the network.
            return DataSource.LOCAL;
        }
    }
}
