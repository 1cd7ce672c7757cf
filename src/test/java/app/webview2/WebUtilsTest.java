/*
 * Checks that WebUtils.showMessage posts its toast to the main looper when called from another
 * thread, but shows it at once on the main thread. It also checks that putSetting keeps the first
 * value for a key, stores only the quoted value of a bracketed name="value" entry, and keeps a
 * null against later values.
 */
package app.webview2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.bootstrap.BrowserActivity;
import app.bootstrap.Start;

@RunWith(RobolectricTestRunner.class)
public class WebUtilsTest {

    @After
    public void reset() {
        // settings is static, so it is cleared after each test. The second test shows that
        // putSetting builds a new map when settings is null.
        WebUtils.settings = null;
    }

    @Test
    public void showMessageToastsFromAnyThread() throws Exception {
        BrowserActivity activity = Start.browser("x5");
        Thread worker = new Thread(() -> WebUtils.showMessage(activity, "from a worker"));
        worker.start();
        worker.join();
        // Nothing is shown yet, because the worker's toast waits on the main looper until the
        // looper idles.
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertEquals("from a worker", ShadowToast.getTextOfLatestToast());
        // Robolectric runs the test on the main looper thread, so this toast appears without
        // idling.
        WebUtils.showMessage(activity.getApplication(), "no activity");
        assertEquals("no activity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void putSettingKeepsTheFirstValueOnlyTheValuePartAndNull() {
        WebUtils.settings = null;
        WebUtils.putSetting("a", "first");
        WebUtils.putSetting("a", "second");
        WebUtils.putSetting("b", "[name=\"value\"]");
        WebUtils.putSetting("c", null);
        WebUtils.putSetting("c", "later");
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "first");
        expected.put("b", "value");
        expected.put("c", null);
        assertEquals(expected, WebUtils.settings);
    }
}
