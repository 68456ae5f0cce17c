package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the maker's crop library com.prisario.crop (not served by any registry), a small working
 * replacement written from its callers. Crop builds a request and starts CropActivity for a result; the
 * activity cuts the largest centred part of the picture with the asked aspect ratio, scales it down to the
 * maximum result size and saves it as a JPEG at the output uri, without asking the user.
 */
public class Crop {

    static final String EXTRA_INPUT_URI = "com.prisario.crop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.prisario.crop.OutputUri";
    static final String EXTRA_ASPECT_X = "com.prisario.crop.AspectRatioX";
    static final String EXTRA_ASPECT_Y = "com.prisario.crop.AspectRatioY";
    static final String EXTRA_MAX_WIDTH = "com.prisario.crop.MaxSizeX";
    static final String EXTRA_MAX_HEIGHT = "com.prisario.crop.MaxSizeY";
    static final String EXTRA_MAX_BITMAP_SIZE = "com.prisario.crop.MaxBitmapSize";

    private final Bundle extras = new Bundle();

    private Crop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    /**
     * A request to crop the picture at source into destination.
     */
    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop withAspectRatio(int x, int y) {
        extras.putInt(EXTRA_ASPECT_X, x);
        extras.putInt(EXTRA_ASPECT_Y, y);
        return this;
    }

    /**
     * The largest width and height of the result in px; a larger crop is scaled down to fit.
     */
    public Crop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_WIDTH, width);
        extras.putInt(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public Crop withOptions(Options options) {
        extras.putAll(options.extras);
        return this;
    }

    /**
     * Starts the crop; the activity gets the result in onActivityResult with the request code.
     */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CropActivity.class).putExtras(extras), requestCode);
    }

    /**
     * The uri of the cropped picture in a crop result; null when the crop failed.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {

        final Bundle extras = new Bundle();

        /**
         * The largest side, in px, that the picture is decoded at before it is cropped.
         */
        public void setMaxSize(int size) {
            extras.putInt(EXTRA_MAX_BITMAP_SIZE, size);
        }
    }
}
