/*
 * Drives the long-press image menu on both engines through Robolectric shadows. longPress plants a
 * hit-test result on the engine's inner WebView and fires its long-click listener, returning the
 * dialog that opened or null. drain waits on TaskDispatcher and then runs main-looper work, so a
 * background save has posted its dialog or toast before anything is asserted. The tests save from
 * a local HttpServer and from a data: URL, use the open, copy and cancel items, and check the
 * cases that get no menu.
 */
package app.webview2;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.bootstrap.BrowserActivity;
import app.bootstrap.Start;
import app.browser.R;
import dispatch.TaskDispatcher;

@RunWith(RobolectricTestRunner.class)
public class ImageMenuTest {

    static void drain() throws InterruptedException {
        // Queues a task that counts down the latch and fails if it hasn't run within 10 seconds.
        // It then idles the main looper so that what background work posted to the UI thread is
        // delivered.
        CountDownLatch done = new CountDownLatch(1);
        TaskDispatcher.getInstance().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses the engine's view through its listener (WebView's own performLongClick has no engine here). */
    static AlertDialog longPress(BrowserActivity activity, int type, String url) {
        WebView view = Start.innerView(activity);
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        // Cleared first so that getLatestAlertDialog gives null when the press opens no dialog,
        // which the last test relies on.
        ShadowAlertDialog.reset();
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void imageMenuSavesHttpAndDataImagesOnBothEngines() throws Exception {
        // Robolectric's MimeTypeMap starts empty. png is registered so the saved file can get the
        // .png extension checked below.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        byte[] image = {1, 2, 3};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        // Creating the server on port 0 let the system pick a free port, which is read back here.
        // The same byte assertion is made for both URLs, so the data: URL must carry the same
        // bytes as image.
        String[] urls = {"http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png", "data:image/png;base64,AQID"};
        for (String engine : new String[]{"x5", "system"}) {
            BrowserActivity activity = Start.browser(engine);
            shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            // x5 gets hit type 5 with the HTTP URL and system gets type 8 with the data: URL, so
            // each source and each of the two hit types is saved once.
            AlertDialog menu = longPress(activity, engine.equals("x5") ? 5 : 8, urls[engine.equals("x5") ? 0 : 1]);
            assertEquals(activity.getString(R.string.b6), shadowOf(menu).getTitle());
            assertEquals(Arrays.asList(activity.getString(R.string.b4), activity.getString(R.string.b8),
                    activity.getString(R.string.b7), activity.getString(R.string.ai)), Arrays.asList(shadowOf(menu).getItems()));
            // Item 0 saves. The other test shows that item 1 loads the URL, item 2 copies it and
            // item 3 cancels.
            shadowOf(menu).clickOnItem(0);
            drain();
            List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
            // The save is announced by a broadcast whose data URI holds the new file's path, so
            // the latest broadcast is the one just sent.
            File file = new File(sent.get(sent.size() - 1).getData().getPath());
            assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getParentFile());
            assertTrue(file.getName().endsWith(".png"));
            assertArrayEquals(image, Files.readAllBytes(file.toPath()));
            AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.b6), shadowOf(saved).getTitle());
            assertEquals(activity.getString(R.string.ap, file), shadowOf(saved).getMessage());
            saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(saved.isShowing());
        }
        server.stop(0);
    }

    @Test
    public void openCopyAndCancelOnBothEngines() {
        for (String engine : new String[]{"x5", "system"}) {
            BrowserActivity activity = Start.browser(engine);
            shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            String url = "http://127.0.0.1/" + engine + ".png";
            shadowOf(longPress(activity, 5, url)).clickOnItem(1);
            assertEquals(url, Start.lastLoadedUrl(activity));
            shadowOf(longPress(activity, 8, url + "?copy")).clickOnItem(2);
            assertEquals(url + "?copy", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
            AlertDialog menu = longPress(activity, 5, url + "?cancel");
            shadowOf(menu).clickOnItem(3);
            assertFalse(menu.isShowing());
            // Cancel loaded nothing, so the last loaded URL is still the one from item 1.
            assertEquals(url, Start.lastLoadedUrl(activity));
        }
    }

    @Test
    public void noMenuWithoutStoragePermissionOrOffAnImageAndASaveErrorIsSaid() throws Exception {
        BrowserActivity activity = Start.browser("x5");
        // Storage permission is not granted yet, so the long press shows no menu.
        assertNull(longPress(activity, 5, "http://127.0.0.1/a.png"));
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With permission granted but the hit on a plain link, there is still no menu.
        assertNull(longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1/a.png"));
        // The test expects nothing to accept connections on port 1, so the save fails. The toast
        // then names ConnectException and no broadcast is sent.
        shadowOf(longPress(activity, 5, "http://127.0.0.1:1/a.png")).clickOnItem(0);
        drain();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }
}
