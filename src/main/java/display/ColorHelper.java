package display;

/** The web views' text zoom in percent. */
public final class ColorHelper {

    public static int textZoom = 100;
}
