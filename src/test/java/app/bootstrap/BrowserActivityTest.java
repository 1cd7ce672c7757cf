/*
 * Robolectric tests that start BrowserActivity on each engine through Start. They check that the
 * main views are shown, that the configured start page was loaded and that mixed content is never
 * allowed. A third test checks that a set theme colour reaches the status bar.
 */
package app.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.browser.R;
import config.BrowserConfig;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static void assertStarted(BrowserActivity activity) {
        assertTrue(activity.findViewById(R.id.dm).isShown());
        assertTrue(activity.findViewById(R.id.progress).isShown());
        assertTrue(activity.webView.isShown());
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        // Start loads the shipped settings first, so the expected page is whatever the asset file
        // sets, or about:blank if it sets none.
        assertEquals(BrowserConfig.startPage, Start.lastLoadedUrl(activity));
    }

    @Test
    public void startsOnX5WithTheStartPage() {
        BrowserActivity activity = Start.browser("x5");
        // Exactly one engine's view exists per activity, chosen from BrowserConfig.engine.
        assertTrue(activity.systemWebView == null && activity.x5WebView != null);
        assertStarted(activity);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.x5WebView.getSettings().getMixedContentMode());
    }

    @Test
    public void startsOnSystemWebViewWithTheStartPage() {
        BrowserActivity activity = Start.browser("system");
        assertTrue(activity.x5WebView == null && activity.systemWebView != null);
        assertStarted(activity);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.systemWebView.getSettings().getMixedContentMode());
    }

    @Test
    public void aSetThemeColourColoursTheStatusBar() {
        // Loads the file before overriding the colour. Because from then does nothing, the later
        // call inside Start keeps the value set here.
        BrowserConfig.from(RuntimeEnvironment.getApplication());
        BrowserConfig.themeColor = "#123456";
        try {
            assertEquals(Color.parseColor("#123456"), Start.browser("system").getWindow().getStatusBarColor());
        } finally {
            // Reset in finally because the static field outlives this test and would otherwise
            // colour later tests.
            BrowserConfig.themeColor = "";
        }
    }
}
