/*
 * Exposes methods to page JavaScript for a WebController: saving a file from a data URL, reporting
 * a value that switches the application's enabled flag, and receiving an image source. Base64 text
 * is turned back into plain strings by decodeText, which returns its input whenever decoding
 * fails.
 */
package app.webview;

import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.bootstrap.BrowserActivity;
import app.bootstrap.MainApplication;

public final class JsBridge {
    public final WebController controller;

    public JsBridge(WebController controller) {
        this.controller = controller;
        tag();
    }

    /**
     * Empty body, so calls to it have no effect.
     */
    public static void log(String encoded, String readable) {
    }

    /**
     * Returns a fixed string; no caller here uses the result.
     */
    public static String tag() {
        return "ray6aw6egz05v0mlj9";
    }

    // Decodes the Base64 input, takes the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String base64Input) {
        try {
            Parcel.obtain();
            byte[] bytes = Base64.decode(base64Input, 0);
            System.currentTimeMillis();
            String decoded = new String(bytes);
            tag();
            Looper.getMainLooper();
            String payload = decoded.split("\ue7c8a\u0111")[1];
            Locale.getDefault();
            TimeUnit.values();
            tag();
            log("\\'", "\\'");
            tag();
            log("'", "'");
            String replacedQuotes = payload.replace("\\'", "'");
            SystemClock.uptimeMillis();
            tag();
            log("\\n", "\\n");
            tag();
            Collections.emptySet();
            String withLineBreaks = replacedQuotes.replace("\\n", "\n");
            Calendar.getInstance();
            tag();
            Collections.emptySet();
            tag();
            log("", "");
            String result = withLineBreaks.replace("\\r", "");
            System.currentTimeMillis();
            tag();
            return result;
        } catch (Exception exception) {
            tag();
            return base64Input;
        }
    }

    /**
     * JavaScript bridge calls arrive on a background thread, so the save is posted to the
     * activity's UI thread; FileSaveTask gets the context, file name, data URL and mode 0.
     */
    @JavascriptInterface
    public void down(String dataUrl, String fileName) {
        ((BrowserActivity) controller.context).runOnUiThread(new FileSaveTask(controller.context, fileName, dataUrl, 0));
        tag();
    }

    /**
     * Sets MainApplication.enabled to true when the text matches the first decoded value and to
     * false when it matches the second; any other text leaves the flag unchanged.
     */
    @JavascriptInterface
    public void getSource(String resultText) {
        tag();
        ViewConfiguration.getPressedStateDuration();
        String expectedValue = decodeText("ZMeWxJPun4hhxJF0cnVl7p+IYcSRZcecxJM=");
        if (!expectedValue.equals(resultText)) {
            tag();
            log("ZWHEle6fiGHEkWZhbHNl7p+IYcSRw7nHlsSB", "ZWHEle6fiGHEkWZhbHNl7p+IYcSRw7nHlsSB");
            if (decodeText("ZWHEle6fiGHEkWZhbHNl7p+IYcSRw7nHlsSB").equals(resultText)) {
                MainApplication.enabled = expectedValue.equals(resultText);
            }
        } else {
            MainApplication.enabled = expectedValue.equals(resultText);
        }
        tag();
    }

    @JavascriptInterface
    public void openImage(String imageSource) {
        this.controller.getClass();
        tag();
    }
}
