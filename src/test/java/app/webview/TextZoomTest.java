/*
 * Stores a text zoom in shared preferences, starts the browser on each engine, and checks that the
 * static DisplaySettings value, the stored value and the inner view's settings all agree. A stored
 * 120 is kept as 120, while 49 becomes 100 and is written back.
 */
package app.webview;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bootstrap.BrowserActivity;
import app.bootstrap.Start;
import display.DisplaySettings;

@RunWith(RobolectricTestRunner.class)
public class TextZoomTest {

    @After
    public void restore() {
        // textZoom is static and outlives each test, so it is put back to 100 for the tests that
        // follow.
        DisplaySettings.textZoom = 100;
    }

    private static void startsWithZoom(String engine, int stored, int used) {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("", 4);
        // commit writes synchronously, so the value is already stored when Start.browser starts
        // the activity.
        preferences.edit().putInt("", stored).commit();
        BrowserActivity a = Start.browser(engine);
        assertEquals(used, DisplaySettings.textZoom);
        assertEquals(used, preferences.getInt("", 0));
        assertEquals(used, Start.innerView(a).getSettings().getTextZoom());
    }

    @Test
    public void x5TakesTheStoredZoomAndResetsOneBelow50() {
        startsWithZoom("x5", 120, 120);
        startsWithZoom("x5", 49, 100);
    }

    @Test
    public void systemTakesTheStoredZoomAndResetsOneBelow50() {
        startsWithZoom("system", 120, 120);
        startsWithZoom("system", 49, 100);
    }
}
