/*
 * Test helper that starts BrowserActivity on a chosen engine, with the shipped settings and no
 * saved preferences. It reads back, through Robolectric's shadow, the URL that the underlying
 * Android WebView last loaded.
 */
package app.bootstrap;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import config.BrowserConfig;

/** Test help: starts BrowserActivity with the shipped settings on an engine ("x5" or "system"). */
public final class Start {

    public static BrowserActivity browser(String engine) {
        BrowserConfig.from(RuntimeEnvironment.getApplication());
        BrowserConfig.engine = engine;
        // Cleared because the static field outlives each activity and would otherwise carry over
        // from one test to the next.
        BrowserConfig.preferences = null;
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().visible().get();
        // Runs the work the activity posted while starting, before the test inspects it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Android's WebView behind the activity's view; under Robolectric X5 runs on one inside. */
    public static WebView innerView(BrowserActivity activity) {
        return activity.systemWebView != null ? activity.systemWebView : (WebView) activity.x5WebView.getView();
    }

    public static String lastLoadedUrl(BrowserActivity activity) {
        return shadowOf(innerView(activity)).getLastLoadedUrl();
    }
}
