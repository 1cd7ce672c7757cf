/*
 * Stores its provider and two parts exactly as given, with no checks, and either part may be null.
 */
package store;

/** A helper bound to its provider and two optional parts. */
public final class MenuHelperImpl implements MenuHelper {

    public final Object provider;
    public final Object first;
    public final Object second;

    public MenuHelperImpl(Object provider, Object first, Object second) {
        this.provider = provider;
        this.first = first;
        this.second = second;
    }
}
