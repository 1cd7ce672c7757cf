/*
 * Configures a browser web view and its progress bar at construction, then serves as the host
 * passed to its page client, chrome client and JavaScript bridge. The constructor loads and clamps
 * the saved text zoom, applies fixed web settings plus user agent and cache choices from
 * BrowserConfig, and attaches the clients only after everything else is set. animateProgress runs
 * one progress animation at a time, replacing any that is still running.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import display.DisplaySettings;

import network.NetworkSettings;

import app.browser.WebPageClient;

import app.core.bootstrap.web.LegacyBrowserWebView;
import app.bootstrap.BrowserActivity;
import app.bootstrap.MainApplication;
import app.bootstrap.StringDecoder;
import config.BrowserConfig;

public final class WebController {

    public ValueAnimator animator;
    public final BrowserActivity activity;
    public final Context context;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View loadingView;
    public final ProgressBar progressBar;
    public int progress = 0;
    public WebSettings settings;
    public final LegacyBrowserWebView webView;

    /**
     * MainApplication.appContext must be set before this runs, or it throws IllegalStateException.
     */
    public WebController(BrowserActivity activity, LegacyBrowserWebView webView, ProgressBar progressBar, BrowserActivity context) {
        new ArrayList();
        WebPageClient webPageClient = new WebPageClient(1, this);
        HostChromeClient hostChromeClient = new HostChromeClient(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();
        JsBridge bridge = new JsBridge(this);
        marker();
        log("", "");
        // The bridge is registered under a decoded name, which page scripts use to reach JsBridge.
        webView.addJavascriptInterface(bridge, StringDecoder.decodeUrl(decodeLabel("")));
        WebSettings webSettings = this.settings;
        int imageMode = NetworkSettings.imageMode;
        webSettings.setBlockNetworkImage(false);
        Context appContext = MainApplication.appContext;
        if (appContext == null) {
            throw new IllegalStateException();
        }
        int savedZoom = DisplaySettings.textZoom;
        SharedPreferences storedPreferences = BrowserConfig.preferences;
        marker();
        log("", "");
        // Preferences are opened lazily and cached in BrowserConfig for later readers.
        if (storedPreferences == null) {
            BrowserConfig.preferences = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences preferences = BrowserConfig.preferences;
        marker();
        log("", "");
        // The current DisplaySettings value serves as the default when nothing is stored.
        DisplaySettings.textZoom = preferences.getInt("", savedZoom);
        // Values under 50 are reset to 100 and written back; for example, a stored 30 becomes 100
        // in both the setting and the preference. commit writes synchronously before the zoom is
        // applied.
        if (DisplaySettings.textZoom < 50) {
            DisplaySettings.textZoom = 100;
            Context resetContext = MainApplication.appContext;
            if (resetContext == null) {
                throw new IllegalStateException();
            }
            int textZoom = DisplaySettings.textZoom;
            if (BrowserConfig.preferences == null) {
                BrowserConfig.preferences = resetContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            BrowserConfig.preferences.edit().putInt("", textZoom).commit();
        }
        this.settings.setTextZoom(DisplaySettings.textZoom);
        WebSettings settings2 = webView.getSettings();
        settings2.setJavaScriptEnabled(true);
        settings2.setJavaScriptCanOpenWindowsAutomatically(true);
        settings2.setAllowFileAccess(true);
        settings2.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings2.setSupportZoom(false);
        settings2.setBuiltInZoomControls(false);
        settings2.setDisplayZoomControls(false);
        settings2.setUseWideViewPort(true);
        settings2.setSupportMultipleWindows(false);
        settings2.setLoadWithOverviewMode(true);
        String userAgent = BrowserConfig.userAgent;
        marker();
        Parcel.obtain();
        // An empty configured user agent keeps the engine's default string.
        if (!"".equals(userAgent)) {
            settings2.setUserAgentString(BrowserConfig.userAgent);
        }
        if (BrowserConfig.cacheEnabled) {
            webView.getContext();
        }
        // With caching off, LOAD_NO_CACHE makes requests skip the cache and go to the network.
        int cacheMode = WebSettings.LOAD_DEFAULT;
        if (!BrowserConfig.cacheEnabled) {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        settings2.setCacheMode(cacheMode);
        settings2.setDatabaseEnabled(true);
        settings2.setDomStorageEnabled(true);
        settings2.setGeolocationEnabled(true);
        settings2.setPluginState(WebSettings.PluginState.ON_DEMAND);
        marker();
        Looper.getMainLooper();
        webView.getContext().getApplicationContext().getDir(StringDecoder.decodeUrl(decodeLabel("")), Context.MODE_MULTI_PROCESS).getPath();
        marker();
        Collections.emptySet();
        // Database files go in a private app directory with a decoded name.
        settings2.setDatabasePath(webView.getContext().getDir(StringDecoder.decodeUrl(decodeLabel("")), Context.MODE_MULTI_PROCESS).getPath());
        // Pages loaded securely may not load insecure subresources.
        settings2.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings2.setLoadsImagesAutomatically(true);
        settings2.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // Progress runs from 0 to 100, starting empty.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // Clients are attached last, so no callbacks reach them before the settings are in place.
        webView.setWebViewClient(webPageClient);
        webView.setWebChromeClient(hostChromeClient);
        marker();
    }

    /**
     * Same decoding steps as the other decode helpers in this package: Base64, keep element 1 of
     * the split, then string replacements; any exception returns the input unchanged.
     */
    public static String decodeLabel(String encodedValue) {
        try {
            Parcel.obtain();
            String decoded = new String(Base64.decode(encodedValue, Base64.DEFAULT));
            marker();
            log("", "");
            String payload = decoded.split("")[1];
            System.nanoTime();
            Locale.getDefault();
            marker();
            marker();
            log("'", "'");
            String quoteFixed = payload.replace("\\'", "'");
            marker();
            log("", "");
            marker();
            Looper.getMainLooper();
            String lineFixed = quoteFixed.replace("", "\n");
            Looper.getMainLooper();
            marker();
            marker();
            String breakFixed = lineFixed.replace("", "");
            Collections.emptyList();
            marker();
            return breakFixed;
        } catch (Exception exception) {
            marker();
            return encodedValue;
        }
    }

    /**
     * Returns an empty string; no caller here uses the result.
     */
    public static String marker() {
        return "";
    }

    /**
     * Empty body, so calls to it have no effect.
     */
    public static void log(String encoded, String readable) {
    }

    /**
     * Animates from one value to another over durationMs milliseconds with a decelerating curve. A
     * running animator has its update listeners removed before it is cancelled, so it stops
     * sending values once the new one takes over; the field then holds only the new animator.
     */
    public final void animateProgress(int from, int to, int durationMs) {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.animator.removeAllUpdateListeners();
            this.animator.cancel();
        }
        this.animator = ValueAnimator.ofInt(from, to);
        this.animator.addUpdateListener(new AnimationUpdateListener(0, this));
        this.animator.addListener(new AnimationListener(0, this));
        this.animator.setDuration(durationMs);
        this.animator.setInterpolator(new DecelerateInterpolator());
        this.animator.start();
        marker();
    }
}
