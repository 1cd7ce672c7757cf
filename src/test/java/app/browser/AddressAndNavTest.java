package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bootstrap.BrowserActivity;
import app.bootstrap.Start;
import config.BrowserConfig;

@RunWith(RobolectricTestRunner.class)
public class AddressAndNavTest {

    /**
     * Only an Enter key-down may load the typed address.
     */
    private static void enterLoadsTheAddress(String engine) {
        BrowserActivity a = Start.browser(engine);
        a.addressEdit.setText("http://typed.test/");
        // Neither a Shift key-down nor an Enter key-up may trigger a load, so the start page is
        // still the last URL loaded.
        a.addressEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        a.addressEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(BrowserConfig.startPage, Start.lastLoadedUrl(a));
        a.addressEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://typed.test/", Start.lastLoadedUrl(a));
    }

    private static void assertNav(BrowserActivity a, String page, boolean back, boolean forward) {
        assertEquals(page, Start.innerView(a).getOriginalUrl());
        assertEquals(back, a.backButton.isEnabled());
        assertEquals(forward, a.forwardButton.isEnabled());
    }

    private static void bottomBarFollowsHistory(String engine) {
        BrowserActivity a = Start.browser(engine);
        WebView inner = Start.innerView(a);
        // Pushes two entries onto the shadow's history and then refreshes the buttons by hand, so
        // they reflect this history without a real page load.
        shadowOf(inner).pushEntryToHistory("http://one.test/");
        shadowOf(inner).pushEntryToHistory("http://two.test/");
        a.updateNavButtons();
        assertNav(a, "http://two.test/", true, false);
        a.backButton.performClick();
        // Going back makes the first pushed page current. Back turns off because no earlier entry
        // exists, and forward turns on.
        assertNav(a, "http://one.test/", false, true);
        a.forwardButton.performClick();
        assertNav(a, "http://two.test/", true, false);
        // Loads another page first, so the home button has to change the last loaded URL back to
        // the start page.
        a.loadUrl("http://elsewhere.test/");
        a.homeButton.performClick();
        assertEquals(BrowserConfig.startPage, Start.lastLoadedUrl(a));
    }

    @Test
    public void enterInTheAddressBarLoadsItOnX5() {
        enterLoadsTheAddress("x5");
    }

    @Test
    public void enterInTheAddressBarLoadsItOnSystem() {
        enterLoadsTheAddress("system");
    }

    @Test
    public void bottomBarGoesHomeBackAndForwardOnX5() {
        bottomBarFollowsHistory("x5");
    }

    @Test
    public void bottomBarGoesHomeBackAndForwardOnSystem() {
        bottomBarFollowsHistory("system");
    }
}
