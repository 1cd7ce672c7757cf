/*
 * Keeps pending request ids in a set, so adding the same id twice leaves one entry. The owner
 * supplies the sink that receives released requests.
 */
package app.queue;

import java.util.HashSet;
import java.util.Set;

/** The ids of pending requests; a finished one is released to the owner's sink (ActionTask 5). */
public final class RequestTracker {

    public final Owner owner;
    public final Set<Integer> pending = new HashSet<>();

    public RequestTracker(Owner owner) {
        this.owner = owner;
    }

    public static final class Owner {

        public final RequestSink sink;

        public Owner(RequestSink sink) {
            this.sink = sink;
        }
    }
}
