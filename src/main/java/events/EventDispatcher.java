package events;

import org.greenrobot.eventbus.EventBus;

/**
 * The live room's way onto the app's event bus: what SessionController and its countdown post
 * here reaches the screens subscribed with EventBus.
 */
public final class EventDispatcher {

    private static final EventDispatcher instance = new EventDispatcher();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void post(Object event) {
        // Posts on EventBus's default bus, so only subscribers registered on EventBus.getDefault()
        // receive it.
        EventBus.getDefault().post(event);
    }
}
