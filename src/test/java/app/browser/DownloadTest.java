/*
 * Checks on both engines that a started download goes to an app that can view its URL. When no app
 * resolves, a toast shows the link instead.
 */
package app.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.bootstrap.BrowserActivity;
import app.bootstrap.Start;
import dispatch.TaskDispatcher;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** A download starts on the engine's view, through the listener the activity set there. */
    private static Intent download(BrowserActivity activity, String url) throws InterruptedException {
        // Calls the download listener that the activity registered on the inner WebView, with an
        // empty user agent, disposition and MIME type and a length of zero.
        shadowOf(Start.innerView(activity)).getDownloadListener().onDownloadStart(url, "", "", "", 0);
        CountDownLatch done = new CountDownLatch(1);
        // The dispatcher runs tasks one at a time in order, so this countdown runs only after any
        // download task queued before it has finished.
        TaskDispatcher.getInstance().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Then runs whatever that task posted back to the main thread, such as starting an
        // activity or showing a toast.
        ShadowLooper.idleMainLooper();
        // Returns null when no activity was started.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aDownloadGoesToAnAppThatOpensItOnBothEngines() throws Exception {
        for (String engine : new String[]{"x5", "system"}) {
            BrowserActivity activity = Start.browser(engine);
            String url = "http://127.0.0.1/" + engine + ".zip";
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "viewer";
            app.activityInfo.name = "viewer.Open";
            // Registers an app for a VIEW intent on exactly this URL, so the download finds a
            // handler.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), app);
            Intent started = download(activity, url);
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withoutAnAppTheLinkIsToldOnBothEngines() throws Exception {
        for (String engine : new String[]{"x5", "system"}) {
            BrowserActivity activity = Start.browser(engine);
            String url = "http://127.0.0.1/" + engine + ".zip";
            // With no app registered, nothing is started and the no_app string with the URL is
            // toasted.
            assertNull(download(activity, url));
            assertEquals(activity.getString(R.string.no_app, url), ShadowToast.getTextOfLatestToast());
        }
    }
}
