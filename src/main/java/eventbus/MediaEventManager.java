package eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import common.Logger;

/**
 * An event bus: a registered object's public @Subscribe methods with one parameter receive every posted event
 * of that parameter's type, on the main thread.
 */
public class MediaEventManager {

    private static final MediaEventManager INSTANCE = new MediaEventManager();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MediaEventManager getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Delivers the event to the subscribers' methods that take its type: at once on the main thread, posted
     * from other threads.
     */
    public void post(Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> post(event));
            return;
        }
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        Logger.error("MediaEventManager", e);
                    }
                }
            }
        }
    }
}
