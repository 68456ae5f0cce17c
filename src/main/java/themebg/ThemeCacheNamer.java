/*
 * Names each cached file after the URL's hash code, which can be negative, under the download
 * directory.
 */
package themebg;

import app.util.AppPaths;

import download.PathNamer;

public class ThemeCacheNamer implements PathNamer {

    @Override
    public String getPath(String url) {
        return AppPaths.getDownloadDir() + url.hashCode();
    }
}
