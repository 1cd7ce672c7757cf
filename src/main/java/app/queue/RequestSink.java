/*
 * Receives a request when its holder gives it up.
 */
package app.queue;

public interface RequestSink {

    void release(Request request);
}
