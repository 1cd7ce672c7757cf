/*
 * Handles long presses on a platform WebView. When storage permission is granted and the press
 * lands on an image, or on an image inside a link, it shows a single-choice dialog. The selection
 * is handled by HitTestChoiceListener, which is given this handler and the hit-test result. The
 * static decodeText helper turns Base64 text holding a separator into a plain string with quotes
 * and line breaks unescaped.
 */
package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Calendar;
import java.util.Collections;

import app.browser.R;

import app.bootstrap.BrowserActivity;
import app.core.bootstrap.web.LegacyBrowserWebView;
import config.BrowserConfig;

public final class ImageLongClickHandler implements View.OnLongClickListener {
    /**
     * Stored as an Activity but cast back to BrowserActivity in onLongClick; the constructor only
     * accepts a BrowserActivity, so that cast holds.
     */
    public final Activity activity;

    public final WebView webView;

    public ImageLongClickHandler(BrowserActivity browserActivity, LegacyBrowserWebView webView) {
        this.activity = browserActivity;
        this.webView = webView;
        emptyString();
    }

    public static void ignoreArgs(String arg1, String arg2) {}

    public static String emptyString() {
        return "nfrwhz4yrx38kkngd44a90uled";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if decoding fails.
    public static String decodeText(String encodedText) {
        String result;
        try {
            SystemClock.elapsedRealtime();
            byte[] bytes = Base64.decode(encodedText, Base64.DEFAULT);
            String r = new String(bytes);
            emptyString();
            Resources.getSystem();
            String[] s = r.split("\u00fac\u0107");
            SystemClock.uptimeMillis();
            // Index 1 throws when the decoded text has no separator, so that case also lands in
            // the catch and the input comes back as is; any text after a second separator is
            // dropped.
            result = s[1];
        } catch (Exception e) {
            emptyString();
            return encodedText;
        }
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        emptyString();
        ignoreArgs("'", "'");
        // The replacements run in order: an escaped quote becomes a quote, a literal backslash-n
        // becomes a newline and a literal backslash-r is removed, so a\r\nb ends as "a", newline,
        // "b".
        result = result.replace("\\'", "'");
        Collections.emptyList();
        emptyString();
        ignoreArgs("\\n", "\\n");
        emptyString();
        ignoreArgs("\n", "\n");
        result = result.replace("\\n", "\n");
        Calendar.getInstance();
        emptyString();
        ignoreArgs("\\r", "\\r");
        emptyString();
        Collections.emptyList();
        result = result.replace("\\r", "");
        Runtime.getRuntime();
        emptyString();
        return result;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed, so other handling of the press can
        // still run.
        if (!((BrowserActivity) this.activity).checkStoragePermission()) {
            return false;
        }
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        // Any other hit type, including an unknown one, is left unconsumed.
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }

        // With the flag off, the press is still consumed but no menu appears.
        if (!BrowserConfig.ON) {
            return true;
        }
        BrowserConfig.from(this.activity);
        // Four entries with the first one preselected; the listener keeps the hit-test result
        // captured here, so a choice acts on the image that was pressed.
        AlertDialog dialog = new AlertDialog.Builder(this.activity).setSingleChoiceItems(new String[]{this.activity.getString(R.string.b4), this.activity.getString(R.string.b8), this.activity.getString(R.string.b7), this.activity.getString(R.string.ai)}, 0, new HitTestChoiceListener(this, hitTestResult)).create();
        dialog.setCancelable(true);
        dialog.setTitle(this.activity.getString(R.string.b6));
        dialog.show();
        return true;
    }
}
