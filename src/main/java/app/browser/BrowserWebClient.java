/*
 * Handles X5 web view callbacks in one of two ways, chosen by an integer mode given at
 * construction, and casts the target object to match that mode. Mode 0 serves a BrowserActivity.
 * When a page finishes it may take a theme color from a pixel of the rendered page, schedules a
 * delayed message, updates the navigation buttons and injects scripts from BrowserConfig and from
 * decodeScript with StringDecoder.decodeUrl. Its URL routing keeps allowed web URLs in the view
 * and sends other URLs to a chooser or an external intent. The other modes serve a
 * WebViewController: page callbacks update the address field and the progress bar, and URLs with
 * recognised schemes may be launched as an Intent.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;

import app.bootstrap.BrowserActivity;
import app.bootstrap.StringDecoder;
import config.BrowserConfig;
import theme.ColorHelper;
import app.webview.WebViewController;

/**
 * The target must be a BrowserActivity in the mode 0 branches and a WebViewController in the
 * branches for other modes; a mismatch throws ClassCastException at the first cast.
 */
public final class BrowserWebClient extends WebViewClient {
    /**
     * Picks the branch in every overridden callback; 0 and 1 are the only values the switches
     * test, and any other value takes the default branches.
     */
    public final int mode;
    /**
     * Owner of the views this client updates, stored untyped and cast in each callback that uses
     * it.
     */
    public final Object target;

    public BrowserWebClient(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        emptyText();
    }

    /* Base64-decodes the input and unescapes quotes in the selected part.
     * Returns the input unchanged if decoding fails. */
    public static String decodeScript(String encoded) {
        String selected;
        try {
            ViewConfiguration.getPressedStateDuration();
            // Base64.DEFAULT tolerates embedded line breaks; input that is not valid Base64 throws
            // IllegalArgumentException, which the catch turns into returning the input.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            // Converts with the platform default charset, which is UTF-8 on Android.
            String decoded = new String(bytes);
            emptyText();
            String[] parts = decoded.split("");
            SystemClock.uptimeMillis();
            // Needs at least two pieces from the split; fewer throws
            // ArrayIndexOutOfBoundsException, which also lands in the catch and returns the raw
            // input.
            selected = parts[1];
        } catch (Exception ignored) {
            emptyText();
            /* Fall back to the raw encoded string if decoding fails. */
            return encoded;
        }
        Looper.getMainLooper();
        emptyText();
        emptyText();
        noop("'", "'");
        // Turns each backslash-escaped single quote into a bare one, so the text it\'s becomes
        // it's.
        String unescaped = selected.replace("\\'", "'");
        Calendar.getInstance();
        emptyText();
        Thread.yield();
        emptyText();
        ViewConfiguration.getLongPressTimeout();
        String withNewlines = unescaped.replace("", "\n");
        emptyText();
        noop("", "");
        emptyText();
        noop("", "");
        String collapsed = withNewlines.replace("", "");
        System.nanoTime();
        emptyText();
        return collapsed;
    }

    /**
     * Always returns the empty string; every caller in this class discards the result.
     */
    public static String emptyText() {
        return "";
    }

    /**
     * Ignores both arguments and has no effect.
     */
    public static void noop(String first, String second) {
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        // Both branches only delegate to the superclass, so every mode behaves the same.
        switch (this.mode) {
            case 1:
                super.onLoadResource(view, url);
                emptyText();
                return;
            default:
                super.onLoadResource(view, url);
                emptyText();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (this.mode) {
            // BrowserActivity branch: injects scripts after the superclass has handled the
            // finished page.
            case 0: {
                super.onPageFinished(view, url);
                String themeColor = BrowserConfig.themeColor;
                emptyText();
                String earlyDecoded = "";
                noop("", "");
                /* Without a configured color, take the color from the rendered page. */
                if ("".equals(themeColor)) {
                    // getDrawingCache returns null when no cache has been built, and in that case
                    // no page color is applied.
                    Bitmap drawingCache = view.getDrawingCache();
                    if (drawingCache != null) {
                        // Samples the pixel at x 100, y 3, near the top edge; a cache narrower
                        // than 101 or shorter than 4 pixels makes getPixel throw
                        // IllegalArgumentException.
                        int pixel = drawingCache.getPixel(100, 3);
                        ColorHelper.applyPageColor((BrowserActivity) this.target, pixel);
                    }
                }
                BrowserActivity browserActivity = (BrowserActivity) this.target;
                // Queues an empty message with what 0 on the activity's handler to arrive 5000 ms
                // later, once for each finished page.
                browserActivity.messageHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, for example "16" on Jelly Bean,
                // so the navigation buttons update only on API 16 and above.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browserActivity.updateNavButtons();
                }
                // A non-empty configured script runs first, with no result callback.
                if (!"".equals(BrowserConfig.customScript)) {
                    browserActivity.x5WebView.evaluateJavascript(BrowserConfig.customScript, null);
                }
                // The default script runs second unless the configuration disables it.
                if (!BrowserConfig.defaultScriptDisabled) {
                    emptyText();
                    Runtime.getRuntime();
                    browserActivity.x5WebView.evaluateJavascript(StringDecoder.decodeUrl(decodeScript("")), null);
                }
                emptyText();
                noop("", "");
                // The last injection joins three parts in this order: the main script, the extra
                // script (still empty when extraScriptEnabled is false) and a trailing script. All
                // three go in one evaluateJavascript call.
                String mainJsDecoded = StringDecoder.decodeUrl(decodeScript(""));
                StringBuilder script = new StringBuilder(mainJsDecoded);
                if (BrowserConfig.extraScriptEnabled) {
                    emptyText();
                    noop("", "");
                    earlyDecoded = StringDecoder.decodeUrl(decodeScript(""));
                }
                // append returns the same builder, so withEarly and script refer to one object.
                StringBuilder withEarly = script.append(earlyDecoded);
                emptyText();
                Runtime.getRuntime();
                browserActivity.x5WebView.evaluateJavascript(withEarly.append(StringDecoder.decodeUrl(decodeScript("")))
                        .toString(), null);
                emptyText();
                return;
            }
            default: {
                // Every mode other than 0 lands here and treats target as a WebViewController: the
                // progress bar is hidden and the web view is shown before the superclass is
                // called.
                WebViewController webViewController = (WebViewController) this.target;
                webViewController.progressBar.setVisibility(View.GONE);
                webViewController.webView.setVisibility(View.VISIBLE);
                BrowserActivity activity = webViewController.activity;
                // The activity may be null, and then no title is shown; otherwise the page title
                // replaces the address text.
                if (activity != null) {
                    activity.setAddress(view.getTitle());
                }
                super.onPageFinished(view, url);
                emptyText();
                return;
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (this.mode) {
            // Mode 1 shows the loading URL in the activity's address field and, unlike other
            // modes, does not call the superclass.
            case 1: {
                BrowserActivity activity = ((WebViewController) this.target).activity;
                if (activity != null) {
                    activity.setAddress(url);
                }
                emptyText();
                return;
            }
            default:
                super.onPageStarted(view, url, favicon);
                emptyText();
                return;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Both branches only delegate, so errors are handled the same in every mode.
        switch (this.mode) {
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyText();
                return;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyText();
                return;
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (this.mode) {
            case 1:
                // Mode 1 cancels the load on any certificate error, so that page is not shown;
                // other modes keep the superclass handling.
                handler.cancel();
                emptyText();
                return;
            default:
                super.onReceivedSslError(view, handler, error);
                emptyText();
                return;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (this.mode) {
            // Returning null lets the web view fetch every resource itself, with no interception.
            case 1:
                emptyText();
                return null;
            default: {
                WebResourceResponse webResponse = super.shouldInterceptRequest(view, url);
                emptyText();
                return webResponse;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (this.mode) {
            case 1: {
                // Mode 1 converts the request URL to a string and reuses the string overload, so
                // both entry points share one routing decision.
                Uri requestUrl = request.getUrl();
                String urlAsString = requestUrl.toString();
                return shouldOverrideUrlLoading(view, urlAsString);
            }
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (this.mode) {
            case 0: {
                // internal starts as true, meaning the web view must not load the URL; it becomes
                // false only for web URLs that pass the allow list.
                boolean internal = true;
                BrowserActivity browserActivity = (BrowserActivity) this.target;
                // The lower-cased URL decides whether this is a web URL; any other URL goes to
                // openExternalIntent and true is returned.
                if (BrowserActivity.isWebUrl(browserActivity, url.toLowerCase())) {
                    String value = BrowserConfig.internalUrlPatterns;
                    emptyText();
                    ViewConfiguration.getPressedStateDuration();
                    // An empty pattern list lets every web URL load here.
                    if (!value.equals("")) {
                        String allowedUrls = BrowserConfig.internalUrlPatterns;
                        emptyText();
                        Runtime.getRuntime();
                        String[] allowedList = allowedUrls.split(",");
                        boolean matched = false;
                        for (String allowedUrl : allowedList) {
                            if (url.toLowerCase().contains(allowedUrl.toLowerCase())) {
                                matched = true;
                                break;
                            }
                        }
                        /* URLs outside the configured list are opened elsewhere. */
                        if (!matched) {
                            // The host activity opens the URL through a chooser; returning true
                            // keeps it out of this view.
                            BrowserActivity.openWithChooser(browserActivity.hostActivity, url);
                            return internal;
                        }
                    }
                    // A matched or unrestricted web URL is loaded by the web view itself.
                    internal = false;
                } else {
                    BrowserActivity.openExternalIntent(browserActivity, url);
                }
                return internal;
            }
            default: {
                // A break out of this labeled block falls through to the progress reset below,
                // which returns false and lets the web view load the URL; a return of true inside
                // the block means the URL was handled elsewhere.
                loadInWebView: {
                    Uri uri;
                    boolean matchesExternalScheme;
                    // The checks run in order. A match on either of the first two prefixes, an ftp
                    // URL, a URL with no scheme, or any exception while checking sends the URL to
                    // the web view.
                    try {
                        emptyText();
                        noop("", "");
                        if (url.startsWith(StringDecoder.decodeUrl(decodeScript("")))) {
                            break loadInWebView;
                        }
                        emptyText();
                        noop("", "");
                        if (url.startsWith(StringDecoder.decodeUrl(decodeScript("")))) {
                            break loadInWebView;
                        }
                        emptyText();
                        VelocityTracker.obtain();
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInWebView;
                        }
                        emptyText();
                        // Decides which of the two paths below the URL takes.
                        matchesExternalScheme = url.startsWith(StringDecoder.decodeUrl(decodeScript("")));
                    } catch (Exception exception) {
                        break loadInWebView;
                    }
                    emptyText();
                    noop("", "");
                    // Decoded once here and compared twice below.
                    String extraPrefix = StringDecoder.decodeUrl(decodeScript(""));
                    try {
                        /* Unrecognised schemes are swallowed; recognised ones go to an external activity. */
                        if (!matchesExternalScheme) {
                            emptyText();
                            Thread.yield();
                            if (!url.startsWith(StringDecoder.decodeUrl(decodeScript("")))) {
                                emptyText();
                                Calendar.getInstance();
                                if (!url.startsWith("")) {
                                    emptyText();
                                    noop("", "");
                                    if (!url.startsWith(StringDecoder.decodeUrl(decodeScript("")))) {
                                        emptyText();
                                        noop("", "");
                                        if (!url.startsWith(StringDecoder.decodeUrl(decodeScript("")))) {
                                            emptyText();
                                            noop("", "");
                                            if (!url.startsWith(StringDecoder.decodeUrl(decodeScript("")))) {
                                                emptyText();
                                                noop("", "");
                                                if (!url.startsWith(StringDecoder.decodeUrl(decodeScript("")))) {
                                                    emptyText();
                                                    if (!url.startsWith(StringDecoder.decodeUrl(decodeScript("")))
                                                            && !url.startsWith(extraPrefix)) {
                                                        emptyText();
                                                        Calendar.getInstance();
                                                        if (!url.startsWith(StringDecoder.decodeUrl(decodeScript("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(extraPrefix);
                        emptyText();
                        VelocityTracker.obtain();
                        String action = StringDecoder.decodeUrl(decodeScript(""));
                        // uri is definitely assigned here, because every path out of the first try
                        // that skips Uri.parse breaks out of the block. The Intent pairs the
                        // decoded action with that uri and starts from the controller's context.
                        Intent intent = new Intent(action, uri);
                        ((WebViewController) this.target).context.startActivity(intent);
                        return true;
                    } catch (Exception exception) {
                    }
                }
                // Reached by any break above, or when starting the activity throws, for example
                // when no app handles the intent; the URL is then loaded in place.
                WebViewController controller = (WebViewController) this.target;
                // The progress state is cleared before the bar is shown, so a new load never
                // starts from the previous page's value.
                controller.progressValue = 0;
                ProgressBar bar = controller.progressBar;
                bar.setProgress(0);
                bar.setVisibility(View.VISIBLE);
                controller.animateProgress(0, 95, 400);
                // false tells the web view to load the URL itself.
                return false;
            }
        }
    }
}
