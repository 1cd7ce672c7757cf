/*
 * Robolectric tests that drive the page clients of both web engines, X5 and the system WebView,
 * through a page's life: start, finish, followed links, routed links and SSL errors. They check
 * what reaches the activity's address bar, progress bar, nav buttons and status bar. The helpers
 * controllerClientFollows, pageFinishes and routesLinks take the engine-specific client calls as
 * lambdas, so one set of assertions runs against both engines. The Scripts shadow records every
 * evaluated script in a static list, which pageFinishes clears before each finish. BrowserConfig
 * is global static state, so restore puts back every field the tests change.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import app.bootstrap.BrowserActivity;
import app.bootstrap.Start;
import app.webview.WebController;
import app.webview.WebViewController;
import config.BrowserConfig;

/**
 * Registering Scripts as a shadow swaps evaluateJavascript on every WebView created in these
 * tests, including views built inside the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLifeTest.Scripts.class)
public class PageLifeTest {

    /** Keeps every script handed to a page. */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        /**
         * Static because shadows are created per view; nothing clears it between tests, so readers
         * must clear it before the call they want to capture.
         */
        static final List<String> run = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is only recorded; the callback is never called here, so nothing waiting
            // on a script's result gets an answer.
            run.add(script);
        }
    }

    /**
     * Every BrowserConfig field a test or helper writes is reset here, so settings such as
     * internalUrlPatterns cannot reach the next test through the shared static config.
     */
    @After
    public void restore() {
        BrowserConfig.themeColor = "";
        BrowserConfig.customScript = "";
        BrowserConfig.defaultScriptDisabled = false;
        BrowserConfig.internalUrlPatterns = "";
    }

    /** Page started, finished (title "T"), a followed link (false: the view loads it), then the bar animated to 100. */
    private static void controllerClientFollows(BrowserActivity a, View view, Runnable started, Runnable finished,
                                                Predicate<String> link, Runnable at95To100) {
        // The bar is looked up by id on the activity, so these checks hold for whichever
        // controller owns that bar.
        ProgressBar bar = a.findViewById(R.id.progress);
        started.run();
        assertEquals("http://a.test/", a.addressEdit.getText().toString());
        // A history entry is pushed before the finish, because the finish fills the address bar
        // with "T" rather than the URL shown at start.
        shadowOf(Start.innerView(a)).pushEntryToHistory("T");
        // The view is hidden first, so the VISIBLE check after the finish proves the finish shows
        // it again.
        view.setVisibility(View.INVISIBLE);
        finished.run();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("T", a.addressEdit.getText().toString());
        // A non-zero progress is set first, so the reset to 0 by the followed link can be seen.
        bar.setProgress(50);
        // False means the view loads the link itself; the client still restarts the bar from 0 and
        // shows it.
        assertFalse(link.test("http://b.test/"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0, bar.getProgress());
        // One second of looper time runs the start animation to its end, which stops at 95 with
        // the bar still visible.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(95, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The callback checks that the controller also holds 95, then runs the last step from 95
        // to 100 over 100 ms; after another second the bar is gone.
        at95To100.run();
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void x5ControllerClientFollowsThePageAndCancelsSslErrors() {
        BrowserActivity a = Start.browser("x5");
        com.tencent.smtt.sdk.WebView v = a.x5WebView;
        // c is built over the same view and progress bar; the client is read from the view after c
        // exists, and c's progressValue is checked at the 95 step.
        WebViewController c = new WebViewController(a, a.x5WebView, a.findViewById(R.id.progress), a);
        com.tencent.smtt.sdk.WebViewClient client = v.getWebViewClient();
        controllerClientFollows(a, v, () -> client.onPageStarted(v, "http://a.test/", null),
                () -> client.onPageFinished(v, "http://a.test/"), url -> client.shouldOverrideUrlLoading(v, url),
                () -> {
                    assertEquals(95, c.progressValue);
                    c.animateProgress(95, 100, 100);
                });
        // A one-element array lets the anonymous handler set the flag, since locals captured by
        // inner classes must be effectively final.
        boolean[] cancelled = {false};
        client.onReceivedSslError(v, new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
            public void proceed() {
            }

            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        // An SSL error must be cancelled; proceed is a no-op here, so only a cancel call sets the
        // flag.
        assertTrue(cancelled[0]);
    }

    @Test
    public void systemControllerClientFollowsThePageAndCancelsSslErrors() {
        BrowserActivity a = Start.browser("system");
        WebView v = a.systemWebView;
        // The system engine's controller keeps its value in the progress field, not progressValue
        // as on X5.
        WebController c = new WebController(a, a.systemWebView, a.findViewById(R.id.progress), a);
        android.webkit.WebViewClient client = shadowOf(v).getWebViewClient();
        controllerClientFollows(a, v, () -> client.onPageStarted(v, "http://a.test/", null),
                () -> client.onPageFinished(v, "http://a.test/"), url -> client.shouldOverrideUrlLoading(v, url),
                () -> {
                    assertEquals(95, c.progress);
                    c.animateProgress(95, 100, 100);
                });
        boolean[] cancelled = {false};
        // The platform SslErrorHandler only needs cancel overridden for this check.
        client.onReceivedSslError(v, new android.webkit.SslErrorHandler() {
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    /** Page finished: nav buttons, message 0 after 5 s, the scripts the settings allow. */
    private static void pageFinishes(BrowserActivity a, Runnable finished) {
        // Two entries with the current one last make back possible and forward impossible, which
        // the button checks below expect.
        shadowOf(Start.innerView(a)).pushEntryToHistory("http://one.test/");
        shadowOf(Start.innerView(a)).pushEntryToHistory("http://two.test/");
        // Back is disabled first, so its enabled state after the finish proves the finish
        // refreshed it.
        a.backButton.setEnabled(false);
        BrowserConfig.customScript = "custom()";
        Scripts.run.clear();
        finished.run();
        assertTrue(a.backButton.isEnabled());
        assertFalse(a.forwardButton.isEnabled());
        // The order matters: the custom script runs first, then two more scripts follow.
        assertEquals(Arrays.asList("custom()", "", ""), Scripts.run);
        // Message 0 is still queued at 4999 ms and gone 1 ms later, so the finish posts it with a
        // delay of exactly five seconds.
        ShadowLooper.idleMainLooper(4999, MILLISECONDS);
        assertTrue(a.messageHandler.hasMessages(0));
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertFalse(a.messageHandler.hasMessages(0));
        BrowserConfig.customScript = "";
        // With no custom script and the default script disabled, one script still runs, as the
        // next check shows.
        BrowserConfig.defaultScriptDisabled = true;
        Scripts.run.clear();
        finished.run();
        assertEquals(Arrays.asList(""), Scripts.run);
    }

    /** Link routing; route says whether the view leaves the URL alone. */
    private static void routesLinks(BrowserActivity a, Predicate<String> route) {
        ShadowActivity started = shadowOf(a);
        // With no internal patterns set, an http link stays in the view.
        assertFalse(route.test("http://any.test/"));
        BrowserConfig.internalUrlPatterns = "in.test,also.test";
        // The patterns are a comma-separated host list, and the match ignores the case of scheme
        // and host, so this mixed-case URL stays in the view and starts nothing.
        assertFalse(route.test("HTTPS://ALSO.test/x"));
        assertNull(started.getNextStartedActivity());
        // A host outside the list is taken from the view and offered through a chooser wrapping a
        // view intent for the same URL.
        assertTrue(route.test("http://out.test/"));
        Intent chooser = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://out.test/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // A mailto link is claimed by the client, yet nothing starts here because no handler is
        // registered for it.
        assertTrue(route.test("mailto:a@b.test"));
        assertNull(started.getNextStartedActivity());
        // Registering a resolver for the tel intent gives the package manager a handler, so the
        // client starts it directly without a chooser; only the data is compared.
        Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dial";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(tel, dialer);
        assertTrue(route.test("tel:123"));
        assertEquals(tel.getData(), started.getNextStartedActivity().getData());
    }

    @Test
    public void x5PageClientTakesThePageColourRunsScriptsAndRoutesLinks() {
        BrowserActivity a = Start.browser("x5");
        com.tencent.smtt.sdk.WebView v = a.x5WebView;
        com.tencent.smtt.sdk.WebViewClient client = v.getWebViewClient();
        a.getWindow().setStatusBarColor(Color.RED);
        pageFinishes(a, () -> client.onPageFinished(v, "http://a.test/"));
        // With themeColor empty, the status bar takes the page's colour, sampled from the view's
        // drawing cache at (100, 3).
        assertEquals(v.getDrawingCache().getPixel(100, 3), a.getWindow().getStatusBarColor());
        // With a theme colour set, the finish leaves the status bar alone, so the red set just
        // before survives.
        BrowserConfig.themeColor = "#000000";
        a.getWindow().setStatusBarColor(Color.RED);
        client.onPageFinished(v, "http://a.test/");
        assertEquals(Color.RED, a.getWindow().getStatusBarColor());
        routesLinks(a, url -> client.shouldOverrideUrlLoading(v, url));
    }

    @Test
    public void systemPageClientRunsScriptsAndRoutesLinks() {
        // The system engine's test has no status-bar colour check; only scripts and link routing
        // are shared.
        BrowserActivity a = Start.browser("system");
        WebView v = a.systemWebView;
        android.webkit.WebViewClient client = shadowOf(v).getWebViewClient();
        pageFinishes(a, () -> client.onPageFinished(v, "http://a.test/"));
        routesLinks(a, url -> client.shouldOverrideUrlLoading(v, url));
    }
}
