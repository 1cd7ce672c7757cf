/*
 * Handles the browser page's chrome events for a WebViewController host: JavaScript alerts and
 * confirms, geolocation and permission prompts, fullscreen video, load progress, titles and file
 * choosers. Each callback reads or updates state on the shared host, such as its context, web
 * view, progress bar, and the current custom view with its callback. onShowCustomView stores the
 * fullscreen view and callback that onHideCustomView later removes and notifies, so these two
 * calls work as a pair. Dialog texts come from resources or from decodeMessage, which falls back
 * to its input when decoding fails.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.MessageDialog;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;

import app.browser.R;

import app.bootstrap.BrowserActivity;
import app.bootstrap.MainApplication;
import app.bootstrap.StringDecoder;
import app.task.ActionTask;
import event.WebViewEvent;
import config.BrowserConfig;
import bus.EventDispatcher;

public final class ChromeClient extends WebChromeClient {

    /**
     * Controller shared with the rest of the browser screen; every callback reads its context or
     * views through it, so it must not be null.
     */
    public final WebViewController host;
    public GeolocationPromptListener geolocationPrompt;

    public ChromeClient(WebViewController webViewController) {
        this.host = webViewController;
        new ArrayList();
        marker();
    }

    /**
     * Base64-decodes the input, splits the resulting text and keeps element 1, then applies three
     * string replacements to it. Any exception, such as invalid Base64 or a split with fewer than
     * two parts, returns the input unchanged, so callers get their own text back instead of an
     * error.
     */
    public static String decodeMessage(String encodedValue) {
        try {
            VelocityTracker.obtain();
            byte[] bytes = Base64.decode(encodedValue, 0);
            Runtime.getRuntime();
            String decoded = new String(bytes);
            marker();
            log("", "");
            String payload = decoded.split("")[1];
            SystemClock.elapsedRealtime();
            VelocityTracker.obtain();
            marker();
            log("\\'", "\\'");
            marker();
            log("'", "'");
            // Turns escaped single quotes back into plain quotes.
            String quoteFixed = payload.replace("\\'", "'");
            marker();
            log("", "");
            marker();
            VelocityTracker.obtain();
            String lineFixed = quoteFixed.replace("", "\n");
            Looper.getMainLooper();
            marker();
            log("", "");
            marker();
            log("", "");
            String result = lineFixed.replace("", "");
            Thread.currentThread();
            marker();
            return result;
        } catch (Exception exception) {
            marker();
            return encodedValue;
        }
    }

    /**
     * Returns an empty string; no caller in this class uses the result.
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
     * Inflates the loading view once and caches it on the host, so later calls return the same
     * View instance until the host's field is cleared.
     */
    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final View getVideoLoadingProgressView() {
        WebViewController hostController = this.host;
        if (hostController.fullscreenView == null) {
            hostController.fullscreenView = LayoutInflater.from(hostController.context).inflate(R.layout.ag, null);
        }
        View view = hostController.fullscreenView;
        marker();
        return view;
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final boolean onCreateWindow(WebView webView, boolean hasGesture, boolean isDialog, Message message) {
        return super.onCreateWindow(webView, hasGesture, isDialog, message);
    }

    /**
     * Asks the user whether the current page may use location. The dialog names the host part of
     * the web view's current URL; the positive button hands the SDK callback and origin to
     * GeolocationPromptListener, and the negative button uses PromptCancelListener.
     */
    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        WebViewController hostController = this.host;
        marker();
        log("", "");
        String decodedPrefix = StringDecoder.decodeUrl(decodeMessage(""));
        try {
            MessageDialog dialog = new MessageDialog(hostController.context);
            dialog.message = hostController.context.getString(R.string.au);
            marker();
            log("", "");
            dialog.htmlMessage = decodedPrefix + new URL(hostController.webView.getUrl()).getHost() + StringDecoder.decodeUrl(decodeMessage(""));
            marker();
            log("", "");
            String positiveText = StringDecoder.decodeUrl(decodeMessage(""));
            GeolocationPromptListener geolocationPromptListener = new GeolocationPromptListener(this, callback, origin);
            dialog.rightText = positiveText;
            dialog.positiveListener = geolocationPromptListener;
            marker();
            log("", "");
            String negativeText = StringDecoder.decodeUrl(decodeMessage(""));
            PromptCancelListener promptCancelListener = new PromptCancelListener(0, this);
            dialog.leftText = negativeText;
            dialog.negativeListener = promptCancelListener;
            dialog.show();
        } catch (Exception e) {
            callback.invoke(origin, false, false);
        }
        marker();
    }

    /**
     * Leaves fullscreen video: when custom views are allowed and one is showing, it restores
     * orientation, detaches the view from the window's decor view, clears the stored view and
     * tells the SDK through the saved callback before showing the page again.
     */
    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onHideCustomView() {
        if (!BrowserConfig.customViewDisabled) {
            WebViewController hostController = this.host;
            if (hostController.customView == null) {
                marker();
                return;
            }
            Context context = hostController.context;
            Activity activity = (Activity) context;
            String orientationMode = BrowserConfig.orientationMode;
            marker();
            log("", "");
            // Landscape is chosen only when the configured mode equals the decoded value; every
            // other mode falls back to portrait.
            activity.setRequestedOrientation(!orientationMode.equals(decodeMessage("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            hostController.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(hostController.customView);
            // Cleared before the callback fires, so a second hide call returns early at the null
            // check.
            hostController.customView = null;
            hostController.customViewCallback.onCustomViewHidden();
            hostController.webView.setVisibility(View.VISIBLE);
            // Restores the configured fullscreen state that onShowCustomView forced on.
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).setFullScreen(BrowserConfig.fullScreen);
            }
        }
        marker();
    }

    /**
     * Shows page alerts in a MessageDialog; JsDialogListener receives the JsResult with codes 1
     * and 0 for the two buttons. Returning true tells the engine the app will finish the result
     * itself.
     */
    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        try {
            WebViewController hostController = this.host;
            Context context = hostController.context;
            MessageDialog dialog = new MessageDialog(context);
            dialog.message = context.getString(R.string.au);
            dialog.htmlMessage = message;
            String positiveText = context.getString(R.string.ak);
            JsDialogListener positiveListener = new JsDialogListener(result, 1);
            dialog.rightText = positiveText;
            dialog.positiveListener = positiveListener;
            String negativeText = context.getString(R.string.ai);
            JsDialogListener negativeListener = new JsDialogListener(result, 0);
            dialog.leftText = negativeText;
            dialog.negativeListener = negativeListener;
            dialog.show();
        } catch (Exception e) {
            result.cancel();
        }
        return true;
    }

    /**
     * Same dialog shape as alerts but with its own title and codes 3 and 2. There is no exception
     * handling here, so a failure to show the dialog propagates to the caller.
     */
    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        WebViewController hostController = this.host;
        MessageDialog dialog = new MessageDialog(hostController.context);
        Context context = hostController.context;
        dialog.message = context.getString(R.string.av);
        dialog.htmlMessage = message;
        String positiveText = context.getString(R.string.ak);
        JsDialogListener positiveListener = new JsDialogListener(result, 3);
        dialog.rightText = positiveText;
        dialog.positiveListener = positiveListener;
        String negativeText = context.getString(R.string.ai);
        JsDialogListener negativeListener = new JsDialogListener(result, 2);
        dialog.leftText = negativeText;
        dialog.negativeListener = negativeListener;
        dialog.show();
        return true;
    }

    /**
     * Hands the request to ActionTask with action code 11, posted so the work runs on the
     * activity's UI thread.
     */
    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.host.context).runOnUiThread(new ActionTask(this, 11, request));
        marker();
    }

    /**
     * Drives the page-load visuals from the engine's percentage. Example: with the host at 96 and
     * a new value of 50, the first check animates 96 to 100 over 100 ms, the progress bar is
     * hidden because 50 reaches 40, and the web view is not made visible until a value of at least
     * 60 arrives.
     */
    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onProgressChanged(WebView webView, int newProgress) {
        WebViewController hostController = this.host;
        int currentProgress = hostController.progressValue;
        if ((currentProgress >= 95) && (newProgress >= 40)) {
            hostController.animateProgress(currentProgress, 100, 100);
        }

        if ((newProgress >= 40) && (hostController.progressBar.getVisibility() == View.VISIBLE)) {
            hostController.progressBar.setVisibility(View.GONE);
        }

        if ((newProgress >= 60) && (hostController.webView.getVisibility() != View.VISIBLE)) {
            hostController.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(webView, newProgress);
        marker();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onReceivedIcon(WebView webView, Bitmap icon) {
        super.onReceivedIcon(webView, icon);
        marker();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        WebViewController hostController = this.host;
        hostController.getClass();
        BrowserActivity activity = hostController.activity;
        if (activity != null) {
            activity.setAddress(title);
        }

        marker();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        marker();
    }

    /**
     * Enters fullscreen video. It first dispatches an event, sets two application flags and forces
     * fullscreen, then either declines the view at once when custom views are disabled or attaches
     * it over the whole window.
     */
    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        boolean wasEnabled = MainApplication.enabled;
        WebViewEvent event = new WebViewEvent(332341);
        EventDispatcher.instance().dispatch(event);
        MainApplication.enabled = true;
        MainApplication.ready = true;
        WebViewController hostController = this.host;
        Context context = hostController.context;
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).setFullScreen(true);
        }

        if (BrowserConfig.customViewDisabled) {
            callback.onCustomViewHidden();
        } else {
            hostController.webView.setVisibility(View.GONE);
            // A view is already showing, so the new one is declined and the method returns early,
            // skipping the popup; the web view has already been hidden at this point.
            if (hostController.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }

            // A View can have only one parent and addView throws if it still has one, so it is
            // detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            hostController.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(hostController.customView, params);
            // Saved so onHideCustomView can notify the SDK when fullscreen ends.
            hostController.customViewCallback = callback;
        }

        // Shows the activity's popup below the view with id dm, then starts PopupDismissTask with
        // that same popup.
        if (BrowserConfig.showFullscreenPopup) {
            BrowserActivity activity = (BrowserActivity) context;
            PopupWindow popupWindow = activity.popupWindow;
            popupWindow.showAsDropDown(activity.findViewById(R.id.dm));
            new PopupDismissTask(popupWindow).start();
        }

        super.onShowCustomView(view, callback);
        marker();
    }

    /**
     * Stores the SDK callback on the activity and opens its menu dialog; returning true means the
     * activity must later complete that callback.
     */
    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams params) {
        Context context = this.host.context;
        ((BrowserActivity) context).fileCallback = filePathCallback;
        ((BrowserActivity) context).showMenuDialog();
        return true;
    }

    /**
     * Older entry point for file selection; it fills a separate field on the activity but opens
     * the same menu dialog.
     */
    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void openFileChooser(ValueCallback uploadCallback, String acceptType, String capture) {
        Context context = this.host.context;
        ((BrowserActivity) context).legacyFileCallback = uploadCallback;
        ((BrowserActivity) context).showMenuDialog();
        marker();
    }
}
