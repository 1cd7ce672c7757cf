/*
 * Tests of ChromeClient, the X5 engine's chrome client taken from the activity's X5 view. They
 * cover progress and title, JavaScript dialogs, the geolocation prompt, full-screen custom views,
 * permission requests and the file chooser. The static helpers and FILE are shared with
 * HostChromeClientTest through a static import, and that test reuses restore as well. answers
 * collects every answer the client gives, in order, so each test can check both what was answered
 * and in what order.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.bootstrap.BrowserActivity;
import app.bootstrap.MainApplication;
import app.bootstrap.Start;
import bus.EventDispatcher;
import config.BrowserConfig;
import event.WebViewEvent;

/** The X5 engine's chrome client jobs, run from BrowserActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChromeClientTest {

    /**
     * The content Uri that the fake picker returns and that the permission request gives as its
     * origin.
     */
    static final Uri FILE = Uri.parse("content://files/1");
    private BrowserActivity activity;
    private ChromeClient client;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void start() {
        activity = Start.browser("x5");
        // The cast makes every test fail at setup if the X5 view carries another client type.
        client = (ChromeClient) activity.x5WebView.getWebChromeClient();
    }

    @After
    public void restore() {
        // The chained assignment resets both flags to false.
        BrowserConfig.customViewDisabled = BrowserConfig.showFullscreenPopup = false;
        BrowserConfig.orientationMode = "";
        MainApplication.enabled = MainApplication.ready = false;
    }

    /** The full-screen settings; the bus events of the action. */
    static List<WebViewEvent> fullScreenEvents(Runnable action) {
        // Fixed full-screen settings are set, so the action always runs under the same
        // configuration.
        BrowserConfig.showFullscreenPopup = true;
        BrowserConfig.fullScreen = false;
        BrowserConfig.orientationMode = "x";
        List<WebViewEvent> events = new ArrayList<>();
        Consumer<WebViewEvent> listener = events::add;
        // The listener is on the dispatcher singleton only while the action runs, so the list
        // holds just that action's events and later tests see no stray listener.
        EventDispatcher.instance().listeners.add(listener);
        action.run();
        EventDispatcher.instance().listeners.remove(listener);
        return events;
    }

    static int fullScreenFlag(Activity activity) {
        // Masking leaves FLAG_FULLSCREEN's bit when it is set and 0 otherwise, so callers compare
        // with 0.
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /** Answers the file picker that the activity opened: a file on RESULT_OK, nothing else. */
    static void answerFilePicker(Activity activity, int resultCode) {
        // The activity starts a chooser wrapping a GET_CONTENT intent; FILE is returned as data
        // for any result code, and the client decides from the code whether to use it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) request.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(request, resultCode, new Intent().setData(FILE));
    }

    static AlertDialog clickLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs the work the click posts to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private JsResult jsResult() {
        // Each answer appends a word, so the order of calls can be checked.
        return new JsResult() {
            public void cancel() { answers.add("cancel"); }
            public void confirm() { answers.add("confirm"); }
        };
    }

    @Test
    public void progressAndTitleReachTheScreen() {
        WebViewController host = client.host;
        host.progressBar.setVisibility(View.VISIBLE);
        activity.x5WebView.setVisibility(View.GONE);
        // The start animation from 0 to 95 over 400 ms is run to its end before the client reports
        // progress.
        host.animateProgress(0, 95, 400);
        ShadowLooper.idleMainLooper(400);
        // At 40 the bar is already gone and the view stays hidden; at 60 the view is shown, and
        // the bar finishes its run to 100 within 100 ms.
        client.onProgressChanged(activity.x5WebView, 40);
        assertEquals(View.GONE, host.progressBar.getVisibility());
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        client.onProgressChanged(activity.x5WebView, 60);
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        ShadowLooper.idleMainLooper(100);
        assertEquals(100, host.progressBar.getProgress());
        client.onReceivedTitle(activity.x5WebView, "Page title");
        assertEquals("Page title", activity.addressEdit.getText().toString());
    }

    @Test
    public void alertAndConfirmAnswerThePage() {
        // True means the client shows its own dialog; markup in the message is stripped, so the
        // dialog reads plain text.
        assertTrue(client.onJsAlert(activity.x5WebView, "", "Hello <b>page</b>", jsResult()));
        AlertDialog alert = clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hello page", shadowOf(alert).getMessage().toString());
        // The positive button confirmed the alert; the negative button here cancels the confirm,
        // giving the order asserted below.
        assertTrue(client.onJsConfirm(activity.x5WebView, "", "Sure?", jsResult()));
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("confirm", "cancel"), answers);
    }

    @Test
    public void geolocationPromptNamesTheHostAndAllowOrDenyAnswers() {
        activity.x5WebView.loadUrl("https://maps.example.org/here");
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // The callback records origin, allow and retain; positive allows and negative denies,
            // and retain is false both times.
            client.onGeolocationPermissionsShowPrompt("https://maps.example.org", (o, allow, retain) -> answers.add(o + " " + allow + " " + retain));
            AlertDialog dialog = clickLatestDialog(button);
            // The dialog message is the origin's host, without scheme.
            assertEquals("maps.example.org", shadowOf(dialog).getMessage().toString());
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("https://maps.example.org true false", "https://maps.example.org false false"), answers);
    }

    @Test
    public void fullScreenVideoShowsAndHides() throws Exception {
        View video = new View(activity);
        List<WebViewEvent> events = fullScreenEvents(() -> client.onShowCustomView(video, () -> answers.add("hidden")));
        // The first bus event the show raises must carry exactly this code.
        assertEquals(332341, events.get(0).code);
        // Showing a custom view sets the full-screen flag, hides the web view, attaches the video
        // to the window's decor view and shows a popup.
        assertNotEquals(0, fullScreenFlag(activity));
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertTrue(activity.popupWindow.isShowing());
        // A real three-and-a-half-second wait before idling the looper lets the popup's timed
        // dismissal fall due.
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.popupWindow.isShowing());

        // Hiding detaches the video, shows the web view again, calls the custom view callback
        // once, sets the requested orientation to 1 and clears the full-screen flag.
        client.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertEquals(List.of("hidden"), answers);
        assertEquals(1, activity.getRequestedOrientation());
        assertEquals(0, fullScreenFlag(activity));
        assertNotNull(client.getVideoLoadingProgressView());
        // On X5 the loading view is the host's fullscreenView.
        assertSame(client.host.fullscreenView, client.getVideoLoadingProgressView());
    }

    @Test
    public void customViewRefusedWhenDisabledOrAlreadyShown() {
        BrowserConfig.customViewDisabled = true;
        // When disabled, the callback is called at once and the web view stays visible.
        client.onShowCustomView(new View(activity), () -> answers.add("refused"));
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        BrowserConfig.customViewDisabled = false;
        View video = new View(activity);
        client.onShowCustomView(video, () -> answers.add("shown"));
        // A second show while one is up is refused through its callback; the first view stays in
        // place and its callback is not called.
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
        // The grant is posted to the main looper, so it arrives only after idling, and it grants
        // exactly the requested resources.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(PermissionRequest.RESOURCE_VIDEO_CAPTURE), answers);
    }

    @Test
    public void fileChooserHandsBackTheFileOrNothing() {
        // Object elements because the two chooser paths hand back different callback value types.
        List<Object> values = new ArrayList<>();
        client.onShowFileChooser(activity.x5WebView, values::add, null);
        answerFilePicker(activity, Activity.RESULT_OK);
        assertArrayEquals(new Uri[]{FILE}, (Uri[]) values.get(0));
        // The legacy openFileChooser path gets null on a cancelled pick and clears the activity's
        // legacy callback.
        client.openFileChooser(values::add, "", "");
        answerFilePicker(activity, Activity.RESULT_CANCELED);
        assertNull(values.get(1));
        assertNull(activity.legacyFileCallback);
    }
}
