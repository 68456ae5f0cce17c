package download;

/**
 * Names the local file that a downloaded url is kept in.
 */
public interface PathNamer {

    /**
     * The path of the file for the url.
     */
    String getPath(String url);
}
