/*
 * The constructor fills the result pool with new items and next drains it. Nothing refills the
 * pool, so at most size items are ever handed out.
 */
package app.events;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;

import androidx.fragment.app.TypedSelector;
import app.result.ResultItem;

/** Listener lists by key (ActionTask 4), and a pool of result items handed out one by one (ActionTask 6). */
public final class Registry {

    public final HashMap<String, LinkedList<Object>> entries = new HashMap<>();
    private final ArrayDeque<ResultItem> results = new ArrayDeque<>();

    /**
     * A size of zero or less leaves the pool empty, so the first call to next returns null.
     */
    public Registry(int size) {
        for (int i = 0; i < size; i++) {
            results.add(new ResultItem());
        }
    }

    /** The next result item, or null when none is left. */
    public ResultItem next() {
        return results.poll();
    }

    /**
     * Delivers events in list order. Changing the list while it is delivered throws
     * ConcurrentModificationException.
     */
    public static void deliver(LinkedList list, TypedSelector listener) {
        for (Object event : list) {
            listener.accept(event);
        }
    }
}
