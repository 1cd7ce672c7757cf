/*
 * Tests of the JavaScript bridge the controllers register on each engine's view. down saves a
 * base64 data URL to a file, sends a media scan broadcast and shows a toast. getSource sets
 * MainApplication.enabled from the page's answer. bridge fetches the registered interface and down
 * dispatches to X5JsBridge or JsBridge, then idles the main looper so posted results land. Saved
 * files go to the working directory, so saved tracks the file and cleanUp deletes it;
 * MainApplication.enabled is captured per test instance and restored.
 */
package app.webview;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.bootstrap.BrowserActivity;
import app.bootstrap.MainApplication;
import app.bootstrap.Start;
import app.browser.R;

@RunWith(RobolectricTestRunner.class)
public class FileSaveTest {

    /**
     * A base64 payload; the saved file's bytes must equal its decoded form.
     */
    private static final String PNG = "iVBORw0KGgo=";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Read when JUnit creates the instance for each test, before getSource can change it.
     */
    private final boolean enabled = MainApplication.enabled;
    private File saved = new File("FileSaveTest.png");

    @After
    public void cleanUp() {
        MainApplication.enabled = enabled;
        saved.delete();
    }

    /** The bridge the controller registered, under its (hidden) name. */
    private static Object bridge(BrowserActivity activity) {
        return shadowOf(Start.innerView(activity)).getJavascriptInterface("");
    }

    private static void down(BrowserActivity activity, String dataUrl, String fileName) {
        Object bridge = bridge(activity);
        // Each engine registers its own bridge class, so the call is dispatched on the runtime
        // type.
        if (bridge instanceof X5JsBridge) {
            ((X5JsBridge) bridge).down(dataUrl, fileName);
        } else {
            ((JsBridge) bridge).down(dataUrl, fileName);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downSavesTheFileRenamedByItsTypeAndSaysWhereOnBothEngines() throws Exception {
        // A png mapping is registered so the MIME lookup can turn a type into an extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        for (String engine : new String[]{"x5", "system"}) {
            BrowserActivity activity = Start.browser(engine);
            shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            // only the base name is kept: the file lands under the (hidden) save path, the working directory
            down(activity, "data:text/plain;base64," + PNG, tmp.getRoot() + "/FileSaveTest-" + engine + ".bin");
            List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
            // The last broadcast is the media scan; its data path tells where the file landed.
            Intent scan = sent.get(sent.size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            saved = new File(scan.getData().getPath());
            assertTrue(saved.getName().endsWith(".png"));
            assertArrayEquals(Base64.decode(PNG, 0), Files.readAllBytes(saved.toPath()));
            // The toast is built from the string resource shown and the saved file's name.
            assertEquals(activity.getString(R.string.ar, saved.getName()), ShadowToast.getTextOfLatestToast());
            saved.delete();
        }
    }

    @Test
    public void downNeedsStoragePermissionAndABadDataUrlEndsInTheErrorMessage() {
        BrowserActivity activity = Start.browser("system");
        // Without the storage permission, nothing is saved and no toast is shown.
        down(activity, "data:image/png;base64," + PNG, saved.getName());
        assertFalse(saved.exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // A payload that can't be decoded still shows a toast, as asserted, but sends no scan
        // broadcast.
        down(activity, "data:image/png;base64,A", saved.getName());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void getSourceSetsEnabledFromThePageAnswerOnBothEngines() {
        for (String engine : new String[]{"system", "x5"}) {
            Object bridge = bridge(Start.browser(engine));
            // The page answers are built with each engine's own decode method, so they match what
            // that bridge compares against.
            String yes = bridge instanceof JsBridge ? JsBridge.decodeText("ZMeWxJPun4hhxJF0cnVl7p+IYcSRZcecxJM=")
                    : X5JsBridge.decodeScript("w7lmxI/HnMO5xI90cnVlx5zDucSP7p+IZcSR");
            String no = bridge instanceof JsBridge ? JsBridge.decodeText("ZWHEle6fiGHEkWZhbHNl7p+IYcSRw7nHlsSB")
                    : X5JsBridge.decodeScript("x5bHmMSRx5zDucSPZmFsc2XHnMO5xI/un4hhxJM=");
            // Each unrecognised answer must leave the flag unchanged: true after yes, false after
            // no.
            String[] answers = {yes, "other", no, "other"};
            for (int i = 0; i < 4; i++) {
                if (bridge instanceof X5JsBridge) {
                    ((X5JsBridge) bridge).getSource(answers[i]);
                } else {
                    ((JsBridge) bridge).getSource(answers[i]);
                }
                // The first two answers leave enabled true and the last two leave it false.
                assertEquals(i < 2, MainApplication.enabled);
            }
        }
    }
}
