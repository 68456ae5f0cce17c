/*
 * Collects a snackbar's activity, message, look and placement in package-private fields that
 * SnackbarUtils.show reads; each setter returns the builder so calls can be chained.
 */
package snackbar;

import android.app.Activity;

/**
 * A short message to show over an activity with SnackbarUtils.show.
 */
public class SnackbarBuilder {

    final Activity activity;
    String message;
    /**
     * Without setTextConfig or setParams the defaults apply: dark grey, no corners or padding, at
     * the bottom with no offset.
     */
    SnackbarTextConfig textConfig = new SnackbarTextConfig();
    SnackbarParams params = new SnackbarParams();

    public SnackbarBuilder(Activity activity) {
        this.activity = activity;
    }

    public SnackbarBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public SnackbarBuilder setTextConfig(SnackbarTextConfig textConfig) {
        this.textConfig = textConfig;
        return this;
    }

    public SnackbarBuilder setParams(SnackbarParams params) {
        this.params = params;
        return this;
    }
}
