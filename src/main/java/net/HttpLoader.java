package net;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import common.Logger;

/**
 * Blocking HTTP GET requests; call off the main thread.
 */
public class HttpLoader {

    /**
     * Loads the url and hands the body to the parser.
     *
     * @return the parser's result, or null when the connection fails or the server answers other than 200
     */
    public static <T> T load(String url, int connectTimeout, int readTimeout, ResponseParser<T> parser) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return parser.parse(in, url);
            }
        } catch (Exception e) {
            Logger.log("HttpLoader", "load failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
