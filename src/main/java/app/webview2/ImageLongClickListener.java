/*
 * Handles long presses on a com.tencent.smtt.sdk WebView. It works the same way as the handler for
 * the platform view: it checks storage permission, accepts only image hits and shows a four-entry
 * choice dialog. The selection goes to HitTestMenuListener. A static decodeText helper unpacks
 * Base64 text around a separator and unescapes quotes and line breaks.
 */
package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;
import java.util.Collections;

import app.browser.R;

import app.bootstrap.BrowserActivity;
import app.core.bootstrap.web.BrowserWebView;
import config.BrowserConfig;

public final class ImageLongClickListener implements View.OnLongClickListener {
    /**
     * Kept as an Activity; onLongClick casts it to BrowserActivity, which is the only type the
     * constructor accepts.
     */
    public final Activity activity;

    /**
     * Uses the SDK's WebView and HitTestResult types rather than the platform ones, so the type
     * constants below come from that SDK.
     */
    public final WebView webView;

    public ImageLongClickListener(BrowserActivity browserActivity, BrowserWebView webView) {
        this.activity = browserActivity;
        this.webView = webView;
        emptyString();
    }

    public static void ignorePair(String first, String second) {}

    public static String emptyString() {
        return "hwfj8dmuk0a";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if decoding fails.
    public static String decodeText(String encodeText) {
        String result;
        try {
            VelocityTracker.obtain();
            byte[] bytes = Base64.decode(encodeText, Base64.DEFAULT);
            Calendar.getInstance();
            String r = new String(bytes);
            emptyString();
            ignorePair("\u01dad\u0105", "\u01dad\u0105");
            String[] s = r.split("\u01dad\u0105");
            VelocityTracker.obtain();
            // If the decoded text holds no separator, index 1 throws and the catch returns the
            // original input; only the part between the first and second separator is kept.
            result = s[1];
        } catch (Exception e) {
            emptyString();
            return encodeText;
        }
        SystemClock.uptimeMillis();
        emptyString();
        ignorePair("\\'", "\\'");
        emptyString();
        ignorePair("'", "'");
        // Order matters: the escaped quote is restored first, then each literal backslash-n
        // becomes a newline, then each literal backslash-r is dropped, so it\'s\r\n turns into
        // "it's" followed by a newline.
        result = result.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        Looper.getMainLooper();
        emptyString();
        result = result.replace("\\n", "\n");
        emptyString();
        Collections.emptyList();
        emptyString();
        ignorePair("", "");
        result = result.replace("\\r", "");
        Thread.currentThread();
        emptyString();
        return result;
    }

    @Override
    public final boolean onLongClick(View view) {
        // A false return tells the view the press was not consumed.
        if (!((BrowserActivity) this.activity).checkStoragePermission()) {
            return false;
        }
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        // Presses on links without images, text or unknown areas are passed on unconsumed.
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }

        // When the flag is off, the press is consumed silently with no dialog.
        if (!BrowserConfig.ON) {
            return true;
        }
        BrowserConfig.from(this.activity);
        // The first of the four entries starts selected; the hit-test result is read once here and
        // handed to the listener, so the choice applies to this press.
        AlertDialog dialog = new AlertDialog.Builder(this.activity).setSingleChoiceItems(new String[]{this.activity.getString(R.string.b4), this.activity.getString(R.string.b8), this.activity.getString(R.string.b7), this.activity.getString(R.string.ai)}, 0, new HitTestMenuListener(this, hitTestResult)).create();
        dialog.setCancelable(true);
        dialog.setTitle(this.activity.getString(R.string.b6));
        dialog.show();
        return true;
    }
}
