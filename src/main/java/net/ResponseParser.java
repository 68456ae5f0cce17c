package net;

import java.io.InputStream;

/**
 * Turns the body of an HTTP response into a result.
 */
public interface ResponseParser<T> {

    /**
     * @param in         the response body
     * @param dataSource the url the body came from
     */
    T parse(InputStream in, String dataSource);
}
