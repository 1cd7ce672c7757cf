/*
 * Handles page-load callbacks for a WebView in one of two setups chosen by mode. With a
 * BrowserActivity target, it runs configured and built-in scripts after each page finishes and
 * checks navigation against a comma-separated pattern list. With a WebController target, it runs a
 * progress bar, keeps the activity's address text in step, and hands URLs with certain prefixes to
 * an Intent. Script texts and prefixes come from decodePayload followed by
 * StringDecoder.decodeUrl. Most callbacks treat only mode 1 as the controller case, while
 * onPageFinished and the string form of shouldOverrideUrlLoading treat any nonzero mode that way,
 * and target is cast without checking.
 */
package app.browser;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.bootstrap.BrowserActivity;
import app.bootstrap.StringDecoder;
import config.BrowserConfig;
import app.webview.WebController;

public final class WebPageClient extends WebViewClient {

    // 0: target is a BrowserActivity; any other value: target is a WebController
    public final int mode;
    /**
     * Fixed at construction together with mode; a target whose type does not match mode makes the
     * callbacks throw ClassCastException.
     */
    public final Object target;

    public WebPageClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        guardTag();
    }

    public static String guardTag() {
        return "";
    }

    public static void traceMarker(String start, String end) {
    }

    /**
     * Base64-decodes the input, splits it, keeps the element at index 1 and then applies the
     * replacements in order. Any exception, such as invalid Base64 or too few pieces after the
     * split, returns the original input unchanged.
     */
    public static String decodePayload(String encoded) {
        String prepared;
        try {
            Resources.getSystem();
            byte[] raw = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
            Executors.defaultThreadFactory();
            String whole = new String(raw);
            guardTag();
            traceMarker("", "");
            String[] parts = whole.split("");
            SystemClock.elapsedRealtime();
            prepared = parts[1];
        } catch (Exception e) {
            guardTag();
            return encoded;
        }
        SystemClock.elapsedRealtime();
        guardTag();
        ViewConfiguration.getPressedStateDuration();
        guardTag();
        traceMarker("'", "'");
        prepared = prepared.replace("\\'", "'");
        Executors.defaultThreadFactory();
        guardTag();
        traceMarker("", "");
        guardTag();
        traceMarker("\n", "\n");
        prepared = prepared.replace("", "\n");
        guardTag();
        System.nanoTime();
        guardTag();
        traceMarker("", "");
        prepared = prepared.replace("", "");
        android.os.Parcel.obtain();
        guardTag();
        return prepared;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only mode 1 shows the new URL as the activity's address. The controller's activity may
        // be null, and then nothing is updated.
        if (mode == 1) {
            WebController controller = (WebController) target;
            BrowserActivity activity = controller.activity;
            if (activity != null)
                activity.setAddress(url);
        } else {
            super.onPageStarted(view, url, favicon);
        }
        guardTag();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Controller case: once loading ends, the progress bar is hidden and the web view is
        // shown. The page title, not the URL, then becomes the address text.
        if (mode != 0) {
            WebController controller = (WebController) target;
            controller.progressBar.setVisibility(View.GONE);
            controller.webView.setVisibility(View.VISIBLE);
            BrowserActivity activity = controller.activity;
            if (activity != null)
                activity.setAddress(view.getTitle());
            super.onPageFinished(view, url);
            guardTag();
            return;
        }

        super.onPageFinished(view, url);
        BrowserActivity activity = (BrowserActivity) target;
        // Posts message 0 to the activity's handler five seconds after each finished page; that
        // handler decides what the message does.
        activity.messageHandler.sendEmptyMessageDelayed(0, 5000L);
        // Build.VERSION.SDK holds the API level as a string, so parsing it limits updateNavButtons
        // to Jelly Bean and later.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN)
            activity.updateNavButtons();

        String customScript = BrowserConfig.customScript;
        guardTag();
        Thread.currentThread();
        // The configured script runs only when it is non-empty. Passing a null callback to
        // evaluateJavascript discards the script's result.
        if (!"".equals(customScript))
            activity.systemWebView.evaluateJavascript(BrowserConfig.customScript, null);

        // The built-in script runs unless the configuration disables it, and it runs before the
        // batch below.
        if (!BrowserConfig.defaultScriptDisabled) {
            WebView webView = activity.systemWebView;
            guardTag();
            Thread.yield();
            webView.evaluateJavascript(StringDecoder.decodeUrl(decodePayload("")), null);
        }

        // The remaining scripts are joined and sent in a single evaluateJavascript call, so they
        // run in this order: a base script, an extra one when extraScriptEnabled is set, and then
        // a closing one.
        WebView webView = activity.systemWebView;
        StringBuilder builder = new StringBuilder();
        guardTag();
        traceMarker("", "");
        String script = StringDecoder.decodeUrl(decodePayload(""));
        builder.append(script);
        if (BrowserConfig.extraScriptEnabled) {
            guardTag();
            Resources.getSystem();
            builder.append(StringDecoder.decodeUrl(decodePayload("")));
        }
        guardTag();
        traceMarker("", "");
        builder.append(StringDecoder.decodeUrl(decodePayload("")));
        webView.evaluateJavascript(builder.toString(), null);
        guardTag();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mode != 0) {
            WebController controller = (WebController) target;
            // Matching URLs are handed to an Intent; the rest, and any failure, load in the view.
            try {
                guardTag();
                traceMarker("", "");
                // Two decoded prefixes and "ftp" decide whether the URL stays in the view. The
                // first one that matches skips the rest.
                boolean loadInView = url.startsWith(StringDecoder.decodeUrl(decodePayload("")));
                if (!loadInView) {
                    guardTag();
                    traceMarker("", "");
                    loadInView = url.startsWith(StringDecoder.decodeUrl(decodePayload("")));
                }
                if (!loadInView) {
                    guardTag();
                    traceMarker("ftp", "ftp");
                    loadInView = url.startsWith("ftp");
                }
                if (!loadInView) {
                    // A URL with no scheme falls through and loads in the view.
                    Uri uri = Uri.parse(url);
                    if (!TextUtils.isEmpty(uri.getScheme())) {
                        guardTag();
                        // Each further check tests another decoded prefix, and the first match
                        // marks the URL for an external Intent.
                        boolean external = url.startsWith(StringDecoder.decodeUrl(decodePayload("")));
                        guardTag();
                        Executors.defaultThreadFactory();
                        String otherPrefix = StringDecoder.decodeUrl(decodePayload(""));
                        if (!external) {
                            guardTag();
                            traceMarker("", "");
                            external = url.startsWith(StringDecoder.decodeUrl(decodePayload("")));
                        }
                        if (!external) {
                            guardTag();
                            traceMarker("", "");
                            external = url.startsWith("");
                        }
                        if (!external) {
                            guardTag();
                            traceMarker("", "");
                            external = url.startsWith(StringDecoder.decodeUrl(decodePayload("")));
                        }
                        if (!external) {
                            guardTag();
                            Executors.defaultThreadFactory();
                            external = url.startsWith(StringDecoder.decodeUrl(decodePayload("")));
                        }
                        if (!external) {
                            guardTag();
                            Calendar.getInstance();
                            external = url.startsWith(StringDecoder.decodeUrl(decodePayload("")));
                        }
                        if (!external) {
                            guardTag();
                            traceMarker("", "");
                            external = url.startsWith(StringDecoder.decodeUrl(decodePayload("")));
                        }
                        if (!external) {
                            guardTag();
                            Collections.emptyList();
                            external = url.startsWith(StringDecoder.decodeUrl(decodePayload("")))
                                    || url.startsWith(otherPrefix);
                        }
                        if (!external) {
                            guardTag();
                            traceMarker("", "");
                            external = url.startsWith(StringDecoder.decodeUrl(decodePayload("")));
                        }
                        // A URL that has a scheme but matches none of the prefixes is consumed:
                        // returning true stops the WebView from loading it, and nothing else
                        // happens.
                        if (!external) {
                            return true;
                        }
                        url.startsWith(otherPrefix);
                        guardTag();
                        Thread.currentThread();
                        // The Intent action is decoded too. If building or starting the Intent
                        // throws, for example when no app can handle it, the catch lets the URL
                        // load in the view instead.
                        String action = StringDecoder.decodeUrl(decodePayload(""));
                        Intent intent = new Intent(action, uri);
                        controller.context.startActivity(intent);
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }
            // Reached when the URL stays in the view or any step above threw. The progress is
            // reset and the bar is shown and animated, and returning false lets the WebView load
            // the URL itself.
            controller.progress = 0;
            controller.progressBar.setProgress(0);
            controller.progressBar.setVisibility(ProgressBar.VISIBLE);
            controller.animateProgress(0, 95, 400);
            return false;
        }

        BrowserActivity activity = (BrowserActivity) target;
        // Activity case: a URL that isWebUrl rejects, checked in lower case, goes to an external
        // intent instead of loading.
        String lower = url.toLowerCase();
        if (!BrowserActivity.isWebUrl(activity, lower)) {
            BrowserActivity.openExternalIntent(activity, url);
            return true;
        }
        guardTag();
        traceMarker("", "");
        // An empty pattern list lets every web URL load inside the view.
        if (BrowserConfig.internalUrlPatterns.equals("")) {
            return false;
        }
        // Otherwise a URL loads inside only if it contains one of the comma-separated tokens,
        // compared without regard to case. For example, the patterns "site,docs" keep a URL
        // containing "Site" but send any other URL to a chooser. Tokens are not trimmed, so a
        // space after a comma becomes part of the token.
        String[] allowed = BrowserConfig.internalUrlPatterns.split(",");
        boolean matched = false;
        for (String token : allowed) {
            if (url.toLowerCase().contains(token.toLowerCase())) {
                matched = true;
                break;
            }
        }
        if (matched) {
            return false;
        }
        BrowserActivity.openWithChooser(activity.hostActivity, url);
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Mode 1 sends the request's URL through the string version above; every other mode uses
        // the superclass behaviour.
        if (mode == 1) {
            String url = request.getUrl().toString();
            return shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mode == 1) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            guardTag();
            return;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
        guardTag();
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // In mode 1 returning null lets the WebView fetch each resource itself, while other modes
        // defer to the superclass.
        if (mode == 1) {
            guardTag();
            return null;
        }
        WebResourceResponse response = super.shouldInterceptRequest(view, url);
        guardTag();
        return response;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        if (mode == 1) {
            super.onLoadResource(view, url);
            guardTag();
            return;
        }
        super.onLoadResource(view, url);
        guardTag();
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Mode 1 cancels the request on any SSL error, so the load does not go ahead; other modes
        // use the default handling.
        if (mode == 1) {
            handler.cancel();
            guardTag();
            return;
        }
        super.onReceivedSslError(view, handler, error);
        guardTag();
    }
}
