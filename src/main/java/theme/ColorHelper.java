/*
 * Sets the activity window's status bar to the given ARGB colour.
 */
package theme;

import app.bootstrap.BrowserActivity;

public final class ColorHelper {

    /** Takes the page's colour for the status bar. */
    public static void applyPageColor(BrowserActivity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
