package common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The process-wide Application, set up by the Application's onCreate, and the activity that is in front.
 */
public class AppContext implements Application.ActivityLifecycleCallbacks {

    private static final AppContext INSTANCE = new AppContext();

    private Application application;
    private Activity currentActivity;
    private boolean initialized;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application and follows its activities from now on.
     */
    public void init(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The activity that was resumed last, or null when none is in front.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Whether the program's start-up work has been done in this process.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
