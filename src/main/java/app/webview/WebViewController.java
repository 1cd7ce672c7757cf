/*
 * Wires a BrowserWebView to its page client, chrome client, script bridge and progress bar, and
 * applies a fixed set of web settings when it is constructed. The constructor builds the clients
 * and the bridge with this controller as their owner. It then restores the text zoom from shared
 * preferences into DisplaySettings and pushes it to the settings. Next it runs initializeSettings,
 * and it attaches the clients last. User agent and cache behaviour come from static BrowserConfig
 * values, so those must hold their intended values before a controller is built. animateProgress
 * later drives the progress bar through a ValueAnimator whose listeners are also handed this
 * controller.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.bootstrap.BrowserActivity;
import app.bootstrap.MainApplication;
import app.bootstrap.StringDecoder;
import app.core.bootstrap.web.BrowserWebView;
import app.browser.BrowserWebClient;
import network.NetworkSettings;
import display.DisplaySettings;
import config.BrowserConfig;

/**
 * Fields are public, and all but the constructor-set views are mutable, so any holder of the
 * controller can read or replace them.
 */
public final class WebViewController {

    public final BrowserActivity activity;
    public final BrowserWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    /**
     * Captured once from the view in the constructor, while initializeSettings asks the view for
     * its settings again.
     */
    public WebSettings settings;


    /**
     * These three start as null, and nothing in this class assigns them.
     */
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View fullscreenView;

    // 进度动画
    public ValueAnimator progressAnimator;
    public int progressValue = 0;

    /**
     * The context parameter is typed BrowserActivity but is stored only as a plain Context.
     */
    public WebViewController(BrowserActivity activity, BrowserWebView webView, ProgressBar progressBar, BrowserActivity context) {
        new ArrayList<>();
        // 初始化webviewClient
        BrowserWebClient browserWebClient = new BrowserWebClient(1, this);
        ChromeClient webChromeClient = new ChromeClient(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();

        X5JsBridge jsBridge = new X5JsBridge(this);
        marker();
        logEvent("", "");
        // The bridge is registered under a name produced by decodeLabel and then
        // StringDecoder.decodeUrl.
        webView.addJavascriptInterface(jsBridge, StringDecoder.decodeUrl(decodeLabel("")));

        int networkMode = NetworkSettings.imageMode;
        // Network images are allowed whatever networkMode holds, and initializeSettings also turns
        // on automatic image loading.
        this.settings.setBlockNetworkImage(false);
        Context appContext = MainApplication.appContext;
        // Failing here throws after the bridge is registered but before the clients are attached
        // or the progress bar is set up.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // Must run before setTextZoom so that the restored value, which is 50 or more, is applied
        // rather than the stale static value.
        initializeTextZoom(appContext);
        this.settings.setTextZoom(DisplaySettings.textZoom);

        initializeSettings(webView);

        // 设置进度条
        progressBar.setProgress(0);
        progressBar.setMax(100);
        int color = Color.rgb(86, 146, 165);
        progressBar.setBackgroundColor(color);
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached only after every setting has been applied.
        webView.setWebViewClient(browserWebClient);
        // 设置WebChromeClient
        webView.setWebChromeClient(webChromeClient);

        marker();
    }

    /**
     * Mutates the settings object that the view returns and applies no per-page state, so every
     * controller built on the same view gets the same configuration.
     */
    private void initializeSettings(BrowserWebView webView) {
        WebSettings webSettings1 = webView.getSettings();

        // 启用javascript
        webSettings1.setJavaScriptEnabled(true);
        // 是否支持通过JS打开新窗口
        webSettings1.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否允许WebView使用File协议
        webSettings1.setAllowFileAccess(true);

        // 缩放操作
        webSettings1.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 是否支持缩放
        webSettings1.setSupportZoom(false);
        // 设置是否使用内置的缩放机制
        webSettings1.setBuiltInZoomControls(false);
        // 是否展示默认的屏幕缩放控件
        webSettings1.setDisplayZoomControls(false);

        // 关于屏幕
        // 使用宽视口
        webSettings1.setUseWideViewPort(true);
        // 不支持多窗口
        webSettings1.setSupportMultipleWindows(false);
        // 以概览模式加载页面
        webSettings1.setLoadWithOverviewMode(true);

        // 设置用户代理
        String userAgent = BrowserConfig.userAgent;
        marker();
        logEvent("", "");
        // An empty configured agent leaves the view's default agent in place.
        if (!"".equals(userAgent)) {
            webSettings1.setUserAgentString(BrowserConfig.userAgent);
        }
        int newCacheMode;
        // 设置cache的模式
        if (BrowserConfig.cacheEnabled) {
            Context context = webView.getContext();
            newCacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            newCacheMode = WebSettings.LOAD_NO_CACHE;
        }
        webSettings1.setCacheMode(newCacheMode);

        // 设置是否使用数据库
        webSettings1.setDatabaseEnabled(true);
        webSettings1.setDomStorageEnabled(true);
        webSettings1.setGeolocationEnabled(true);
        // 设置插件支持
        webSettings1.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings1.setAppCacheEnabled(BrowserConfig.cacheEnabled);
        // The app cache is given no size cap.
        webSettings1.setAppCacheMaxSize(Long.MAX_VALUE);


        // 设置webView缓存的路径
        Context applicationContext = webView.getContext().getApplicationContext();
        marker();
        ViewConfiguration.getLongPressTimeout();
        // getDir creates the directory when it is missing, so the path exists before it is handed
        // to the settings. The app cache path uses the application context, and the database path
        // below uses the view's context.
        String dir = applicationContext.getDir(StringDecoder.decodeUrl(decodeLabel("")), Context.MODE_MULTI_PROCESS).getPath();
        webSettings1.setAppCachePath(dir);
        Context context = webView.getContext();
        marker();
        logEvent("", "");
        String database = context.getDir(StringDecoder.decodeUrl(decodeLabel("")), Context.MODE_MULTI_PROCESS).getPath();
        // 设置数据库的路径
        webSettings1.setDatabasePath(database);
        // https 和http混合处理模式
        webSettings1.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 是否加载图片
        webSettings1.setLoadsImagesAutomatically(true);
        // WebSettings.RenderPriority.HIGH网页加载优先级调到最高
        webSettings1.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The bundle carries two flags and one integer and is sent through invokeMiscMethod. This
        // happens only when the X5 extension is available, and otherwise the block is skipped
        // without any fallback.
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            marker();
            Collections.emptyList();
            bundle.putBoolean(StringDecoder.decodeUrl(decodeLabel("")), true);
            marker();
            Resources.getSystem();
            bundle.putBoolean(StringDecoder.decodeUrl(decodeLabel("")), false);
            marker();
            logEvent("", "");
            bundle.putInt(StringDecoder.decodeUrl(decodeLabel("")), 1);
            IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
            marker();
            SystemClock.uptimeMillis();
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decodeUrl(decodeLabel("")), bundle);
        }

        // 滚动条不自动隐藏
        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        // The extension is fetched again here, so a null result just skips disabling scrollbar
        // fading.
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }


        // The view is enabled, and focus is then requested by plain, directional and touch
        // requests in turn.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

    }

    /**
     * The current DisplaySettings value serves as the default when no preference is stored, and
     * the shared preferences object is created lazily if it is still null.
     */
    private void initializeTextZoom(Context context) {
        int savedZoom = DisplaySettings.textZoom;
        SharedPreferences prefs = BrowserConfig.preferences;
        marker();
        ViewConfiguration.getLongPressTimeout();
        if (prefs == null) {
            BrowserConfig.preferences = context.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences preferences = BrowserConfig.preferences;
        marker();
        logEvent("", "");
        DisplaySettings.textZoom = preferences.getInt("", savedZoom);
        // 缩放值过小时重置为100并保存
        if (DisplaySettings.textZoom < 50) {
            DisplaySettings.textZoom = 100;
            // The application context is needed only in this reset branch, and its absence throws
            // IllegalStateException.
            Context appContext = MainApplication.appContext;
            if (appContext == null) {
                throw new IllegalStateException();
            }
            int textZoom = DisplaySettings.textZoom;
            if (BrowserConfig.preferences == null) {
                BrowserConfig.preferences = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so the corrected value is stored before the constructor
            // goes on.
            BrowserConfig.preferences.edit().putInt("", textZoom).commit();
        }

    }


    // Base64解码后取第二段，并替换转义字符；失败时原样返回
    public static String decodeLabel(String str) {
        // Any exception while decoding the Base64 input or picking the second part, including an
        // index out of range, returns the input unchanged.
        String endStr;
        try {
            System.nanoTime();
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            String decodedString = new String(decodedBytes);
            marker();
            ViewConfiguration.getPressedStateDuration();
            endStr = decodedString.split("")[1];
        } catch (Exception e) {
            marker();
            return str;
        }
        Calendar.getInstance();
        marker();
        logEvent("\\'", "\\'");
        marker();
        logEvent("'", "'");
        // The replacements run in order on the extracted part, turning escaped quotes back into
        // plain quotes first.
        endStr = endStr.replace("\\'", "'");

        SystemClock.uptimeMillis();
        marker();
        logEvent("", "");
        marker();
        logEvent("\n", "\n");
        endStr = endStr.replace("", "\n");
        Resources.getSystem();
        marker();
        logEvent("", "");
        marker();
        logEvent("", "");
        endStr = endStr.replace("", "");
        ViewConfiguration.getPressedStateDuration();
        marker();
        return endStr;
    }


    public static void logEvent(String first, String second) {
    }


    public static String marker() {
        return "";
    }

    /**
     * description: 进度条动画
     */
    public final void animateProgress(int start, int end, int duration) {
        // Update listeners are removed before the cancel, so the old animator stops writing
        // progress. Its AnimationListener still receives the cancel and end callbacks.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // For example, animateProgress(0, 100, 300) produces integers from 0 to 100 over 300 ms,
        // moving fastest at the start because of the decelerate curve. A negative duration makes
        // setDuration throw.
        progressAnimator = ValueAnimator.ofInt(start, end);
        progressAnimator.addUpdateListener(new AnimationUpdateListener(1, this));
        progressAnimator.addListener(new AnimationListener(1, this));
        progressAnimator
                .setDuration(duration).
                setInterpolator(new
                        DecelerateInterpolator());
        // ValueAnimator.start must be called on a thread that has a Looper, normally the UI
        // thread.
        progressAnimator.start();
        marker();
    }

}
