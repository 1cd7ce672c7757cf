/*
 * Links a WebView's chrome callbacks to the shared WebController host: full-screen video,
 * JavaScript alerts and confirms, permission requests, load progress, titles and file choosing all
 * read or write host fields. onShowCustomView and onHideCustomView work as a pair through
 * host.customView and host.customViewCallback: showing stores the view and callback and adds the
 * view to the activity's decor view; hiding removes it, clears the field, notifies the callback
 * and shows the WebView again. host.context must be an Activity for several callbacks, and a
 * BrowserActivity for file choosing and the full-screen popup.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.MessageDialog;

import app.bootstrap.BrowserActivity;
import app.bootstrap.MainApplication;
import app.task.ActionTask;
import event.WebViewEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.browser.R;

import config.BrowserConfig;
import bus.EventDispatcher;

public final class HostChromeClient extends WebChromeClient {

    public static final int flag;
    /**
     * Shared state holder; this client reads and writes its loading view, custom view, custom-view
     * callback, progress bar and WebView.
     */
    public final WebController host;

    static {
        flag = 0;
    }

    public static String marker(){return "tnh7ql1jm0jsegci";}
    public static void note(String first, String second){}
    public HostChromeClient(WebController host) {
        super();
        this.host = host;
        new ArrayList<>();
        marker();
    }
    // Decodes Base64 text, keeps the part after the delimiter and unescapes quotes and line breaks
    public static String decodeText(String note) {
        // Bad Base64 or fewer than two parts after the split land in the catch, which returns the
        // input unchanged.
        String body;
        try {
            Collections.emptySet();
            byte[] rawNote = Base64.decode(note, 0);
            Locale.getDefault();
            String decodedNote = new String(rawNote);
            marker();
            String delimiter = "úüč";
            note(delimiter, delimiter);
            // split takes a regular expression, but these delimiter letters have no special regex
            // meaning, so the text is split on them literally.
            String[] noteParts = decodedNote.split(delimiter);
            ViewConfiguration.getLongPressTimeout();
            body = noteParts[1];
        } catch (Exception ignored) {
            marker();
            return note;
        }
        Runtime.getRuntime();
        marker();
        String delimiterA = "\\'";
        note(delimiterA, delimiterA);
        marker();
        String delimiterB = "'";
        note(delimiterB, delimiterB);
        // Unescapes in order: backslash-quote becomes a quote, a literal backslash-n becomes a
        // newline, and a literal backslash-r is removed.
        body = body.replace(delimiterA, delimiterB);
        marker();
        Thread.yield();
        marker();
        String delimiterC = "\n";
        note(delimiterC, delimiterC);
        String delimiterD = "\\n";
        body = body.replace(delimiterD, delimiterC);
        Resources.getSystem();
        marker();
        String delimiterE = "\\r";
        note(delimiterE, delimiterE);
        marker();
        String delimiterF = "";
        note(delimiterF, delimiterF);
        body = body.replace(delimiterE, delimiterF);
        Thread.currentThread();
        marker();
        return body;
    }
    @Override
    public View getVideoLoadingProgressView() {
        // Inflated once on first request and cached on the host, so every later call returns the
        // same View.
        if (host.loadingView == null) {
            host.loadingView = LayoutInflater.from(host.context).inflate(R.layout.ag, null);
        }
        View result = host.loadingView;
        marker();
        return result;
    }
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }
    @Override
    public void onHideCustomView() {
        String encodedValue = "Yu6fiMSPw7rDvMSNZmFsc2XDusO8xI1lYsSP";
        // When custom views are disabled, onShowCustomView never stores a view, so there is
        // nothing to undo.
        if (BrowserConfig.customViewDisabled) {
            marker();
            return;
        }
        // Null means no custom view is showing, so a repeated hide call returns here.
        boolean isHidden = host.customView == null;
        if (isHidden) {
            marker();
            return;
        }
        Context ctx = host.context;
        Activity activity = (Activity) ctx;
        String orientationMode = BrowserConfig.orientationMode;
        marker();
        note(encodedValue, encodedValue);
        // Landscape when BrowserConfig.orientationMode equals the decoded constant, portrait
        // otherwise.
        int currentOrientation = orientationMode.equals(
                decodeText(encodedValue)
        ) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(currentOrientation);
        host.customView.setVisibility(View.GONE);
        ((ViewGroup) ((Activity) ctx).getWindow().getDecorView()).removeView(host.customView);
        // The field is cleared before the callback is notified, so a later hide call finds null
        // and returns early.
        host.customView = null;
        host.customViewCallback.onCustomViewHidden();
        host.webView.setVisibility(View.VISIBLE);
        // Restores the configured full-screen setting, undoing the forced full screen from
        // onShowCustomView.
        if (ctx instanceof BrowserActivity) {
            ((BrowserActivity) ctx).setFullScreen(BrowserConfig.fullScreen);
        }
        marker();
    }
    @Override
    public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
        Context ctx;
        try {
            ctx = host.context;
        } catch (Exception e) {
            return true;
        }
        // Returning true tells WebView the alert is handled here, so the JsResult must be
        // confirmed or cancelled by a button listener or the catch below, or the page's script
        // stays blocked.
        boolean handled = true;
        try {
            MessageDialog adb = new MessageDialog(ctx);
            adb.message = ctx.getString(R.string.au);
            adb.htmlMessage = message;
            String okText = ctx.getString(R.string.ak);
            // Each button gets its own code in a JsResultListener: 1 for the right button and 0
            // for the left one.
            JsResultListener okListener = new JsResultListener(result, 1);
            adb.rightText = okText;
            adb.positiveListener = okListener;
            String cancelText = ctx.getString(R.string.ai);
            JsResultListener cancelListener = new JsResultListener(result, 0);
            adb.leftText = cancelText;
            adb.negativeListener = cancelListener;
            adb.show();
        } catch (Exception e) {
            // no dialog to answer: the page's alert is cancelled, so its script goes on
            result.cancel();
        }
        return handled;
    }
    @Override
    public boolean onJsConfirm(final WebView view, String url, String message, final JsResult result) {
        // Unlike onJsAlert, a failure while building or showing this dialog propagates and does
        // not cancel the result.
        MessageDialog adb = new MessageDialog(host.context);
        Context ctx = host.context;
        adb.message = ctx.getString(R.string.av);
        adb.htmlMessage = message;
        String okText = ctx.getString(R.string.ak);
        // Confirm dialogs use codes 3 and 2, which are separate from the alert's 1 and 0.
        JsResultListener okListener = new JsResultListener(result, 3);
        adb.rightText = okText;
        adb.positiveListener = okListener;
        String cancelText = ctx.getString(R.string.ai);
        JsResultListener cancelListener = new JsResultListener(result, 2);
        adb.leftText = cancelText;
        adb.negativeListener = cancelListener;
        adb.show();
        return true;
    }
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // The request is wrapped in an ActionTask with code 10 and run on the UI thread;
        // host.context must be an Activity.
        Activity activity = (Activity) host.context;
        activity.runOnUiThread(new ActionTask(this, 10, request
        ));
        marker();
    }
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Thresholds: at host.progress 95 or more and new progress of at least 40 the bar animates
        // to 100 (e.g. 96 to 100); at 40 the bar is hidden; at 60 the WebView is shown.
        if (host.progress >= 95 && newProgress >= 40) {
            host.animateProgress(host.progress, 100, 100);
        }
        if (newProgress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && (host.webView.getVisibility() != View.VISIBLE)) {
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        marker();
    }
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        marker();
    }
    @Override
    public void onReceivedTitle(WebView view, String inTitle) {
        super.onReceivedTitle(view, inTitle);
        // The page title is shown in the address field; a null activity skips this.
        BrowserActivity activity = host.activity;
        if (activity != null) {
            activity.setAddress(inTitle);
        }
        marker();
    }
    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        marker();
    }
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        boolean wasEnabled = MainApplication.enabled;
        // An event with the fixed id 332341 is dispatched, and MainApplication.enabled and ready
        // are both set true on every show.
        WebViewEvent analyticsEvent = new WebViewEvent(332341);
        EventDispatcher tracker = EventDispatcher.instance();
        tracker.dispatch(analyticsEvent);
        MainApplication.enabled = true;
        MainApplication.ready = MainApplication.enabled;
        Context ctx = host.context;
        // Full screen is forced before the disabled check, so it applies even when the custom view
        // is refused.
        if (ctx instanceof BrowserActivity) {
            ((BrowserActivity) ctx).setFullScreen(true);
        }
        if (BrowserConfig.customViewDisabled) {
            // When custom views are disabled, the callback is told at once that the view is hidden
            // and nothing is attached.
            callback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);
            // A second show while one view is active is refused through its callback; the WebView
            // stays GONE from the line above.
            if (host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }
            // A View can have only one parent, so it is detached first; addView on the decor view
            // would otherwise throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            host.customView = view;
            ((ViewGroup) ((Activity) ctx).getWindow().getDecorView()).addView(host.customView, layoutParams);
            host.customViewCallback = callback;
        }
        // Runs even when custom views are disabled: the popup drops down under view R.id.dm and is
        // handed to a PopupDismissTask that is started.
        if (BrowserConfig.showFullscreenPopup) {
            BrowserActivity browserActivity = (BrowserActivity) ctx;
            PopupWindow popupWindow = browserActivity.popupWindow;
            View anchor = browserActivity.findViewById(R.id.dm);
            popupWindow.showAsDropDown(anchor);
            new PopupDismissTask(popupWindow).start();
        }
        super.onShowCustomView(view, callback);
        marker();
    }
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        ((BrowserActivity) host.context).fileCallback = filePathCallback;
        ((BrowserActivity) host.context).showMenuDialog();
        return true;
    }
}
