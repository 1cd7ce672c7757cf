/*
 * Holds static helpers shared across the browser screen, with all state in static fields. A static
 * initializer fills two string tables, initStrings and resourceKeys, by passing each value through
 * decodeText and then StringDecoder.decode. putSetting keeps a lazily created map in which the
 * first value stored for a key wins. showMessage shows text either through an ActionTask on an
 * activity's UI thread or as a Toast. bindActions wires the BrowserActivity bottom bar buttons and
 * fires the home action at once.
 */
package app.webview2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import app.bootstrap.BrowserActivity;
import app.bootstrap.StringDecoder;
import app.browser.BrowserClickListener;
import app.task.ActionClickListener;
import app.task.ActionTask;

public abstract class WebUtils {

    public static int counter;

    /**
     * Stays null until the first putSetting call creates it, so any other reader must allow for
     * null; it is a raw map holding keys and values as passed.
     */
    public static HashMap settings;

    /**
     * Five entries, filled once when the class is loaded.
     */
    public static final String[] initStrings;

    public static final String[] resourceKeys;

    static {
        emptyString();
        ignorePair("",
                "");
        String[] initValues = new String[5];
        // The values for indices 3 and 4 are computed before indices 0 to 2 but stored after them.
        String fourthValue = StringDecoder.decode(decodeText(""));
        emptyString();
        ignorePair("",
                "");
        String fifthValue = StringDecoder.decode(decodeText(""));
        emptyString();
        System.nanoTime();
        initValues[0] = StringDecoder.decode(decodeText(""));
        emptyString();
        Thread.yield();
        initValues[1] = StringDecoder.decode(decodeText(""));
        emptyString();
        Collections.emptySet();
        initValues[2] = StringDecoder.decode(decodeText(""));
        initValues[3] = fourthValue;
        initValues[4] = fifthValue;
        initStrings = initValues;
        emptyString();
        ignorePair("",
                "");
        // Eighteen entries, filled in index order; the field is assigned only after every slot is
        // set.
        String[] keys = new String[18];
        keys[0] = StringDecoder.decode(decodeText(""));
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        keys[1] = StringDecoder.decode(decodeText(""));
        emptyString();
        SystemClock.uptimeMillis();
        keys[2] = StringDecoder.decode(decodeText(""));
        emptyString();
        System.currentTimeMillis();
        keys[3] = StringDecoder.decode(decodeText(""));
        emptyString();
        ignorePair("",
                "");
        keys[4] = StringDecoder.decode(decodeText(""));
        emptyString();
        System.nanoTime();
        keys[5] = StringDecoder.decode(decodeText(""));
        emptyString();
        ignorePair("",
                "");
        keys[6] = StringDecoder.decode(decodeText(""));
        emptyString();
        ignorePair("",
                "");
        keys[7] = StringDecoder.decode(decodeText(""));
        emptyString();
        SystemClock.elapsedRealtime();
        keys[8] = StringDecoder.decode(decodeText(""));
        emptyString();
        ignorePair("",
                "");
        keys[9] = StringDecoder.decode(decodeText(""));
        emptyString();
        Thread.currentThread();
        keys[10] = StringDecoder.decode(decodeText(""));
        emptyString();
        ignorePair("",
                "");
        keys[11] = StringDecoder.decode(decodeText(""));
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        keys[12] = StringDecoder.decode(decodeText(""));
        emptyString();
        Locale.getDefault();
        keys[13] = StringDecoder.decode(decodeText(""));
        emptyString();
        ignorePair("",
                "");
        keys[14] = StringDecoder.decode(decodeText(""));
        emptyString();
        Locale.getDefault();
        keys[15] = StringDecoder.decode(decodeText(""));
        emptyString();
        Collections.emptySet();
        keys[16] = StringDecoder.decode(decodeText(""));
        emptyString();
        keys[17] = StringDecoder.decode(decodeText(""));
        resourceKeys = keys;
        emptyString();
    }

    // Stores a value only once per key; for "name=value" input only the value, without quotes and ']', is kept.
    public static void putSetting(String key, String value) {
        if (settings == null) {
            settings = new HashMap();
        }
        // A key already present is left as it is, even when its stored value is null, so the first
        // call for a key wins and later calls are ignored.
        if (!settings.containsKey(key)) {
            if (value != null) {
                emptyString();
                ignorePair("=", "=");
                if (value.contains("=")) {
                    String[] strings = value.split("=");
                    // split drops trailing empty parts: "abc=" gives one part and "=" gives none,
                    // so neither stores anything and the key stays free for a later call; "a=b=c"
                    // keeps only "b".
                    if (strings != null && strings.length >= 2) {
                        String verifyString = strings[1];
                        emptyString();
                        ignorePair("\"", "\"");
                        emptyString();
                        Resources.getSystem();
                        // Example: name="x"] becomes x once the quotes and the bracket are
                        // removed.
                        verifyString = verifyString.replace("\"", "");
                        emptyString();
                        verifyString = verifyString.replace("]", "");
                        value = verifyString;
                        settings.put(key, value);
                    }
                } else {
                    settings.put(key, value);
                }
            } else {
                // Storing null still marks the key as taken.
                settings.put(key, value);
            }
            emptyString();
        } else {
            emptyString();
        }
    }

    public static String emptyString() {
        return "";
    }

    public static void ignorePair(String first, String second) {}

    public static void showMessage(Context context, String text){
        // For an activity the message is posted as an ActionTask with code 13 to the UI thread;
        // any other context gets a Toast on the calling thread, which therefore needs a Looper.
        if (context instanceof Activity) {
            ((Activity)context).runOnUiThread(new ActionTask(context, text, 13));
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
        emptyString();
    }

    // Base64-decodes the input and takes the second part of the split; returns the input unchanged on failure.
    public static String decodeText(String res) {
        try {
            Calendar.getInstance();
            byte[] decodeBytes = Base64.decode(res, Base64.DEFAULT);
            String result = new String(decodeBytes);
            emptyString();
            Runtime.getRuntime();
            String[] nStr = result.split("");
            Calendar.getInstance();
            // A Base64 decoding error or a split with fewer than two parts both end in the catch,
            // which returns the input unchanged.
            res = nStr[1];
        } catch (Exception e) {
            emptyString();
            return res;
        }
        VelocityTracker.obtain();
        emptyString();
        ignorePair("\\'", "\\'");
        emptyString();
        ignorePair("'", "'");
        res = res.replace("\\'", "'");
        Collections.emptySet();
        emptyString();
        ignorePair("", "");
        emptyString();
        Thread.currentThread();
        res = res.replace("", "\n");
        emptyString();
        emptyString();
        res = res.replace("", "");
        System.currentTimeMillis();
        emptyString();
        return res;
    }

    public static void bindActions(Context context, String url) {
        // Any context other than a BrowserActivity fails here with a ClassCastException.
        BrowserActivity browserActivity = (BrowserActivity) context;
        browserActivity.bottomBar.setVisibility(View.VISIBLE);
        browserActivity.homeButton.setOnClickListener(new ActionClickListener(browserActivity, url, 2));
        // performClick runs the new home listener at once, so the url action happens as soon as
        // the buttons are bound rather than on the next tap.
        browserActivity.homeButton.performClick();
        // The forward and back listeners differ only in the code passed in: 1 for forward and 2
        // for back.
        browserActivity.forwardButton.setOnClickListener(new BrowserClickListener(browserActivity, 1));
        browserActivity.backButton.setOnClickListener(new BrowserClickListener(browserActivity, 2));
        emptyString();
    }
}
