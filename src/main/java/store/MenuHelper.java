/*
 * Marker interface with no methods, handed out by a MenuHelperProvider.
 */
package store;

public interface MenuHelper {
}
