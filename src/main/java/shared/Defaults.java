/*
 * An eagerly created singleton with no state of its own.
 */
package shared;

/** The shared default that a kind-21 holder holds. */
public final class Defaults {

    public static final Defaults instance = new Defaults();
}
