/*
 * Keeps one static text zoom shared across the app, starting at 100.
 */
package display;

/** The web views' text zoom in percent. */
public final class DisplaySettings {

    public static int textZoom = 100;
}
