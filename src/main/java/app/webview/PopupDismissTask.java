/*
 * A one-shot thread that waits three seconds and then dismisses the popup. It must be started to
 * have any effect.
 */
package app.webview;

import android.widget.PopupWindow;

/** Dismisses the full-screen popup on its own thread's cue, a few seconds after it was shown. */
public final class PopupDismissTask extends Thread {

    public static final long DELAY_MS = 3000L;
    public final PopupWindow popupWindow;

    public PopupDismissTask(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DELAY_MS);
        } catch (InterruptedException e) {
            // An interrupt during the wait skips the dismissal entirely.
            return;
        }
        // Posting to the content view sends the dismiss call to the thread that owns the window,
        // instead of this worker thread.
        popupWindow.getContentView().post(popupWindow::dismiss);
    }
}
