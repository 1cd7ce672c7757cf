/*
 * Builds the browser screen from BrowserConfig, creates one of two web view engines, and wires
 * that engine to its own controller, page client, long-click handler and download listener. The
 * other methods send loading, navigation and history queries to whichever engine exists by testing
 * x5WebView for null. So exactly one engine field must be set, by onCreate, before any of them
 * runs. File picks started by showMenuDialog come back through onActivityResult, which answers and
 * clears whichever pending file callback is set.
 */
package app.bootstrap;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.browser.BrowserWebClient;
import app.browser.DownloadHandler;
import app.browser.R;
import app.browser.SearchKeyListener;
import app.browser.WebPageClient;
import app.core.bootstrap.web.BrowserWebView;
import app.core.bootstrap.web.LegacyBrowserWebView;
import app.webview.WebController;
import app.webview.WebViewController;
import app.webview2.ImageLongClickHandler;
import app.webview2.ImageLongClickListener;
import app.webview2.WebUtils;
import app.wrapper.TypedHolder;
import config.BrowserConfig;
import permission.PermissionHelper;
import theme.ColorHelper;

/** The browser screen: address bar, progress bar, one web view of the configured engine, bottom bar. */
public final class BrowserActivity extends Activity {

    /**
     * Request code for the file picker; onActivityResult returns early for any other code.
     */
    public static final int FILE_CHOOSER = 1;

    /**
     * Bound to the main looper, so work posted to it runs on the UI thread no matter which thread
     * posts it.
     */
    public final Handler messageHandler = new Handler(Looper.getMainLooper());
    public final Activity hostActivity = this;
    public EditText addressEdit;
    public View bottomBar;
    public View homeButton;
    public View backButton;
    public View forwardButton;
    public PopupWindow popupWindow;
    /** The engine's view: x5WebView or systemWebView, the other stays null. */
    public View webView;
    public BrowserWebView x5WebView;
    public LegacyBrowserWebView systemWebView;
    /**
     * Answered at most once by onActivityResult and then set to null, so a later pick cannot reach
     * the same page request again.
     */
    public ValueCallback<Uri[]> fileCallback;
    /**
     * Single-URI form of fileCallback, answered and cleared the same way.
     */
    public ValueCallback<Uri> legacyFileCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: the theme colour, the engine choice and the start page below are all
        // read from the config it loads.
        BrowserConfig.from(this);
        // Only a non-empty colour string is applied; a value Color.parseColor cannot read throws
        // IllegalArgumentException and ends onCreate.
        if (!"".equals(BrowserConfig.themeColor)) {
            ColorHelper.applyPageColor(this, Color.parseColor(BrowserConfig.themeColor));
        }
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.main);
        addressEdit = findViewById(R.id.dm);
        ProgressBar progressBar = findViewById(R.id.progress);
        bottomBar = findViewById(R.id.bottom_bar);
        homeButton = findViewById(R.id.button1);
        backButton = findViewById(R.id.button2);
        forwardButton = findViewById(R.id.button3);
        // The full-screen hint is a plain TextView in a popup sized to its text; it is only built
        // here.
        TextView hint = new TextView(this);
        hint.setText(R.string.fullscreen);
        popupWindow = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup container = findViewById(R.id.web);
        // Any engine value other than "system", null included, selects the X5 view in the else
        // branch.
        if ("system".equals(BrowserConfig.engine)) {
            systemWebView = new LegacyBrowserWebView(this);
            webView = systemWebView;
            container.addView(webView);
            // The controller instance is not stored; it gets the activity, the view and the
            // progress bar.
            new WebController(this, systemWebView, progressBar, this);
            systemWebView.setWebViewClient(new WebPageClient(0, this));
            systemWebView.setOnLongClickListener(new ImageLongClickHandler(this, systemWebView));
            systemWebView.setDownloadListener(new DownloadHandler(this));
        } else {
            x5WebView = new BrowserWebView(this);
            webView = x5WebView;
            container.addView(webView);
            new WebViewController(this, x5WebView, progressBar, this);
            x5WebView.setWebViewClient(new BrowserWebClient(0, this));
            // the page client takes the page's colour from the drawing cache
            x5WebView.setDrawingCacheEnabled(true);
            x5WebView.setOnLongClickListener(new ImageLongClickListener(this, x5WebView));
            // The X5 engine takes a TypedHolder as its download listener; the system engine uses
            // DownloadHandler.
            x5WebView.setDownloadListener(new TypedHolder(this));
        }
        // Key presses in the address bar go to SearchKeyListener, which is given this activity.
        addressEdit.setOnKeyListener(new SearchKeyListener(this));
        // Runs after the engine view exists, with the configured start page.
        WebUtils.bindActions(this, BrowserConfig.startPage);
    }

    /**
     * Relies on onCreate having set an engine; if both fields are null, the else branch throws
     * NullPointerException.
     */
    public void loadUrl(String url) {
        if (x5WebView != null) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }

    /** One step back (-1) or forward (1), asked as canGoBack/canGoForward, which every engine answers from its history. */
    public boolean canGo(int steps) {
        // Only a negative step counts as back: canGo(-1) asks canGoBack, while canGo(1) and
        // canGo(0) both ask canGoForward.
        if (x5WebView != null) {
            return steps < 0 ? x5WebView.canGoBack() : x5WebView.canGoForward();
        }
        return steps < 0 ? systemWebView.canGoBack() : systemWebView.canGoForward();
    }

    /**
     * Moves through history by the signed step count, then refreshes both navigation buttons from
     * the engine's answers.
     */
    public void go(int steps) {
        if (x5WebView != null) {
            x5WebView.goBackOrForward(steps);
        } else {
            systemWebView.goBackOrForward(steps);
        }
        updateNavButtons();
    }

    /**
     * Needs the buttons found in onCreate; before that they are null.
     */
    public void updateNavButtons() {
        backButton.setEnabled(canGo(-1));
        forwardButton.setEnabled(canGo(1));
    }

    public void setAddress(String text) {
        addressEdit.setText(text);
    }

    /**
     * Adding FLAG_FULLSCREEN hides the status bar, and clearing it brings the bar back.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isWebUrl(BrowserActivity activity, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static void openWithChooser(Activity activity, String url) {
        // Always goes through the system chooser, even when only one app could open the URL.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null));
    }

    public static void openExternalIntent(BrowserActivity activity, String url) {
        // Uses the current engine's view and discards whether an app took the link.
        activity.openLink(activity.webView, url);
    }

    /** Hands the URL to an app that can view it; says whether one took it. */
    public boolean openLink(View view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A null result means no installed app handles the intent; checking first keeps
        // startActivity from throwing ActivityNotFoundException.
        if (intent.resolveActivity(view.getContext().getPackageManager()) == null) {
            return false;
        }
        view.getContext().startActivity(intent);
        return true;
    }

    /**
     * Returns true at once if write permission is granted. Otherwise it asks for the permission
     * and returns false, so the caller must try again after the user answers.
     */
    public boolean checkStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (PermissionHelper.checkPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        PermissionHelper.requestPermissions(this, new String[]{permission});
        return false;
    }

    /** Offers the system file picker; its answer goes to the page's file callback. */
    public void showMenuDialog() {
        // Any MIME type is allowed, but only openable content, so the returned URI can be read as
        // a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FILE_CHOOSER) {
            return;
        }
        // Cancel, failure or missing data all give a null URI. Both callbacks still receive that
        // null, which releases the page's pending picker.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (fileCallback != null) {
            // The array form receives null, not an empty array, when nothing was picked.
            fileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            fileCallback = null;
        }
        if (legacyFileCallback != null) {
            legacyFileCallback.onReceiveValue(uri);
            legacyFileCallback = null;
        }
    }
}
