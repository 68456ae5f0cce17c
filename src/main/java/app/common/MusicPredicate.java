package app.common;

/**
 * A test on a track that may also change it.
 */
public interface MusicPredicate<T> {
    boolean test(T music);
}
