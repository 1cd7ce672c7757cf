/*
 * Runs the same chrome client checks as ChromeClientTest against HostChromeClient, the system
 * WebView's client, reusing its static helpers and restore. The differences follow the platform
 * types. JsResult is built with Robolectric's receiver constructor, and a cancel is read from its
 * shadow. Both file picks go through onShowFileChooser. The video loading view is the host's
 * loadingView. The popup's timed dismissal is not awaited.
 */
package app.webview;

import static app.webview.ChromeClientTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.bootstrap.BrowserActivity;
import app.bootstrap.Start;
import config.BrowserConfig;
import event.WebViewEvent;

/** The system engine's chrome client jobs, run from BrowserActivity. */
@RunWith(RobolectricTestRunner.class)
public class HostChromeClientTest {

    private BrowserActivity activity;
    private HostChromeClient client;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void start() {
        activity = Start.browser("system");
        client = (HostChromeClient) shadowOf(activity.systemWebView).getWebChromeClient();
    }

    @After
    public void restore() {
        // restore only resets static config, so a throwaway instance of the other test does the
        // job.
        new ChromeClientTest().restore();
    }

    /** Robolectric's ShadowJsResult records cancel() itself; confirm() reaches the receiver. */
    private JsResult jsResult() {
        return new JsResult(result -> answers.add("confirm"));
    }

    @Test
    public void progressAndTitleReachTheScreen() {
        WebController host = client.host;
        host.progressBar.setVisibility(View.VISIBLE);
        activity.systemWebView.setVisibility(View.GONE);
        host.animateProgress(0, 95, 400);
        ShadowLooper.idleMainLooper(400);
        client.onProgressChanged(activity.systemWebView, 40);
        assertEquals(View.GONE, host.progressBar.getVisibility());
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        client.onProgressChanged(activity.systemWebView, 60);
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        ShadowLooper.idleMainLooper(100);
        assertEquals(100, host.progressBar.getProgress());
        client.onReceivedTitle(activity.systemWebView, "Page title");
        assertEquals("Page title", activity.addressEdit.getText().toString());
    }

    @Test
    public void alertAndConfirmAnswerThePage() {
        assertTrue(client.onJsAlert(activity.systemWebView, "", "Hello <b>page</b>", jsResult()));
        AlertDialog alert = clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hello page", shadowOf(alert).getMessage().toString());
        // The alert's positive button confirms, which reaches the receiver.
        assertEquals(List.of("confirm"), answers);
        JsResult confirm = jsResult();
        assertTrue(client.onJsConfirm(activity.systemWebView, "", "Sure?", confirm));
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        // Cancel never reaches the receiver, so the shadow is asked whether the negative button
        // cancelled.
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void fullScreenVideoShowsAndHides() {
        View video = new View(activity);
        List<WebViewEvent> events = fullScreenEvents(() -> client.onShowCustomView(video, () -> answers.add("hidden")));
        assertEquals(332341, events.get(0).code);
        assertNotEquals(0, fullScreenFlag(activity));
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertTrue(activity.popupWindow.isShowing());

        client.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        assertEquals(List.of("hidden"), answers);
        assertEquals(1, activity.getRequestedOrientation());
        assertEquals(0, fullScreenFlag(activity));
        assertNotNull(client.getVideoLoadingProgressView());
        // On the system engine the loading view is the host's loadingView, not a full-screen view.
        assertSame(client.host.loadingView, client.getVideoLoadingProgressView());
    }

    @Test
    public void customViewRefusedWhenDisabledOrAlreadyShown() {
        BrowserConfig.customViewDisabled = true;
        client.onShowCustomView(new View(activity), () -> answers.add("refused"));
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        BrowserConfig.customViewDisabled = false;
        View video = new View(activity);
        client.onShowCustomView(video, () -> answers.add("shown"));
        client.onShowCustomView(new View(activity), () -> answers.add("second refused"));
        assertEquals(List.of("refused", "second refused"), answers);
        assertSame(video, client.host.customView);
    }

    @Test
    public void permissionRequestIsGranted() {
        client.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return FILE; }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] r) { answers.addAll(List.of(r)); }
            public void deny() { }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(PermissionRequest.RESOURCE_VIDEO_CAPTURE), answers);
    }

    @Test
    public void fileChooserHandsBackTheFileOrNothing() {
        List<Uri[]> values = new ArrayList<>();
        client.onShowFileChooser(activity.systemWebView, values::add, null);
        answerFilePicker(activity, Activity.RESULT_OK);
        // A second pick is cancelled; it must hand back null and clear the activity's
        // fileCallback.
        client.onShowFileChooser(activity.systemWebView, values::add, null);
        answerFilePicker(activity, Activity.RESULT_CANCELED);
        assertArrayEquals(new Uri[]{FILE}, values.get(0));
        assertNull(values.get(1));
        assertNull(activity.fileCallback);
    }
}
