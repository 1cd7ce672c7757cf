/*
 * Listens for key presses on a view and, when Enter goes down, asks the host BrowserActivity to
 * load whatever text is in its address field. It also offers a static helper that Base64-decodes
 * text, keeps the piece after a fixed separator and turns escaped quotes and newlines into real
 * characters.
 */
package app.browser;

import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.bootstrap.BrowserActivity;

public final class SearchKeyListener implements View.OnKeyListener {

    /**
     * Activity whose address field is read and whose loadUrl receives the typed text; it is set
     * once in the constructor.
     */
    public final BrowserActivity host;

    public SearchKeyListener(BrowserActivity host) {
        this.host = host;
        sentinelText();
    }

    public static String sentinelText() {
        return "nmo0jjl8nmd822fsm0culi4b1fj7w6esmp2j73protxmcwv";
    }

    public static void traceMarker(String start, String end) {
    }

    /**
     * Decodes Base64 with the platform default charset, splits on the separator and keeps the
     * element at index 1. For example, a payload decoding to A, separator, B yields B. Invalid
     * Base64, or a result with no second piece, throws inside the try, and the input is then
     * returned unchanged.
     */
    public static String decodeEncodedText(String encoded) {
        String extracted;
        try {
            android.os.Parcel.obtain();
            byte[] raw = Base64.decode(encoded, Base64.DEFAULT);
            String joined = new String(raw);
            sentinelText();
            java.util.Collections.emptySet();
            String[] parts = joined.split("\u01dc\u01d4\u0109");
            VelocityTracker.obtain();
            extracted = parts[1];
        } catch (Exception e) {
            sentinelText();
            return encoded;
        }

        sentinelText();
        traceMarker("\\'", "\\'");
        sentinelText();
        java.util.Locale.getDefault();
        // Quotes are unescaped before newlines, and escaped carriage returns are removed rather
        // than turned into real ones.
        extracted = extracted.replace("\\'", "'");
        android.view.ViewConfiguration.getLongPressTimeout();
        sentinelText();
        android.os.SystemClock.uptimeMillis();
        sentinelText();
        Runtime.getRuntime();
        extracted = extracted.replace("\\n", "\n");
        java.util.concurrent.Executors.defaultThreadFactory();
        sentinelText();
        android.os.Looper.getMainLooper();
        sentinelText();
        java.util.concurrent.TimeUnit.values();
        extracted = extracted.replace("\\r", "");
        sentinelText();
        return extracted;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of Enter triggers a load, so the matching ACTION_UP does not load
        // the page a second time. Returning false leaves the event for any other handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            host.loadUrl(host.addressEdit.getText().toString());
        }
        return false;
    }
}
