package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import common.AppContext;

/**
 * The device's network state.
 */
public class NetworkUtils {

    /**
     * True when the device has an active network that is connected; false with no network or
     * while it is still connecting.
     */
    public static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getInstance().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
