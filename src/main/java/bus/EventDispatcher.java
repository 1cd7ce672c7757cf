/*
 * Keeps one process-wide list of listeners and hands each dispatched event to them in list order,
 * on the caller's thread.
 */
package bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import event.WebViewEvent;

/** The app's event bus: each dispatched event goes to every listener. */
public final class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * A copy-on-write list, so adding or removing a listener during a dispatch does not disturb
     * that loop, which sees the list as it was when the loop began.
     */
    public final List<Consumer<WebViewEvent>> listeners = new CopyOnWriteArrayList<>();

    public static EventDispatcher instance() {
        return INSTANCE;
    }

    public void dispatch(WebViewEvent event) {
        for (Consumer<WebViewEvent> listener : listeners) {
            listener.accept(event);
        }
    }
}
