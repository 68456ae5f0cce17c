package effect;

import android.Manifest;

import common.AppContext;
import permission.PermissionUtils;

/**
 * Whether the app may record the audio output (RECORD_AUDIO granted), which the visual effects'
 * capture needs. It starts from the grant the app has.
 */
public class EffectState {

    private static boolean recordEnabled = PermissionUtils.hasPermissions(AppContext.getInstance().getApplication(),
            new String[]{Manifest.permission.RECORD_AUDIO});

    public static boolean isRecordEnabled() {
        return recordEnabled;
    }

    /**
     * Records the grant and lets the visualizer start or stop its capture.
     */
    public static void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
        VisualizerManager.getInstance().update();
    }
}
