/*
 * Collects every event passed to accept in a public list, in arrival order and keeping duplicates,
 * for callers to read directly.
 */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/** Selects font candidates by kind (kind 0: FontInfo, else FontFile); as a listener, keeps what it is delivered. */
public final class TypedSelector {

    public final int kind;
    public final List<Object> received = new ArrayList<>();

    public TypedSelector(int kind) {
        this.kind = kind;
    }

    public void accept(Object event) {
        received.add(event);
    }
}
