/*
 * Immutable event that carries only an integer code, for EventDispatcher listeners.
 */
package event;

/** An event of the web view, by code (332341: a custom view is shown). */
public final class WebViewEvent {

    public final int code;

    public WebViewEvent(int code) {
        this.code = code;
    }
}
