/*
 * Methods marked JavascriptInterface can be called from page script. down hands a data URL and a
 * file name to a FileSaveTask on the UI thread. getSource compares its argument with two strings
 * produced by decodeScript and sets the process-wide MainApplication.enabled flag. The marker and
 * logEvent calls, and calls whose results are discarded, do not affect any result.
 */
package app.webview;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Collections;

import app.bootstrap.BrowserActivity;
import app.bootstrap.MainApplication;

public final class X5JsBridge {

    /**
     * Its context must be a BrowserActivity, because down casts it to reach runOnUiThread.
     */
    public final WebViewController controller;

    public X5JsBridge(WebViewController controller) {
        this.controller = controller;
        marker();
    }


    @JavascriptInterface
    public void down(String dataUrl, String fileName) {
        // Script calls arrive off the UI thread, so the save task is posted to the UI thread with
        // mode 1.
        Context context = controller.context;
        ((BrowserActivity) context).runOnUiThread(new FileSaveTask(context, fileName, dataUrl, 1));

        marker();
    }

    @JavascriptInterface
    public void openImage(String src) {
        marker();
    }

    // 与两个解码值比较，匹配时更新全局开关
    @JavascriptInterface
    public void getSource(String src) {
        marker();
        logEvent("w7lmxI/HnMO5xI90cnVlx5zDucSP7p+IZcSR", "w7lmxI/HnMO5xI90cnVlx5zDucSP7p+IZcSR");
        // If src equals the first string, enabled becomes true. If it equals only the second, the
        // assignment gives false, because that branch is entered only when src differs from the
        // first string. Any other src leaves enabled unchanged.
        String primaryValue = decodeScript("w7lmxI/HnMO5xI90cnVlx5zDucSP7p+IZcSR");
        if (!primaryValue.equals(src)) {
            marker();
            Thread.currentThread();
            String secondaryValue = decodeScript("x5bHmMSRx5zDucSPZmFsc2XHnMO5xI/un4hhxJM=");
            if (secondaryValue.equals(src)) {
                MainApplication.enabled = primaryValue.equals(src);
            }
        } else {
            MainApplication.enabled = primaryValue.equals(src);
        }
        marker();
    }


    // Base64解码后取分隔符后的第二段，并还原转义字符；失败时原样返回
    public static String decodeScript(String str) {
        String result;
        try {
            Looper.getMainLooper();
            // Invalid Base64 throws IllegalArgumentException here; the catch below then returns
            // the input unchanged.
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            // Decodes the bytes with the platform's default charset.
            String decodedString = new String(decodedBytes);
            marker();
            logEvent("\u01dc\u00f9\u010f", "\u01dc\u00f9\u010f");
            String[] parts = decodedString.split("\u01dc\u00f9\u010f");
            VelocityTracker.obtain();
            // If the decoded text has no separator, split gives one part and this index throws.
            // That failure is also caught, and the input comes back as it was.
            result = parts[1];
        } catch (Exception e) {
            marker();
            return str;
        }

        marker();
        Collections.emptySet();
        marker();
        logEvent("'", "'");
        // The replacements run in order: escaped quotes first, then escaped newlines, then escaped
        // carriage returns are dropped. For example, the two characters backslash and n become one
        // newline.
        result = result.replace("\\'", "'");

        marker();
        logEvent("\\n", "\\n");
        marker();
        logEvent("\n", "\n");
        result = result.replace("\\n", "\n");

        Parcel.obtain();
        marker();
        SystemClock.uptimeMillis();
        marker();
        Resources.getSystem();
        // Removes the two-character text backslash-r, not an actual carriage return character.
        result = result.replace("\\r", "");
        marker();
        return result;
    }


    /**
     * Empty, so every call has no effect.
     */
    public static void logEvent(String first, String second) {
    }

    /**
     * Always returns the same constant, and every caller here discards it.
     */
    public static String marker() {
        return "e5ey7bu8ruedhx51pbm";
    }

}
