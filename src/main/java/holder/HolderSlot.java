/*
 * TypedHolder subclass that passes its kind and value unchanged to the parent.
 */
package holder;

import app.wrapper.TypedHolder;

/** A typed slot (kind 18: duration, 19: wire count). */
public final class HolderSlot extends TypedHolder {

    public HolderSlot(int kind, Object value) {
        super(kind, value);
    }
}
