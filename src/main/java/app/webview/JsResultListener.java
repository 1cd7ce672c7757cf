/*
 * Turns a dialog button press into the page's JS result, using confirm and cancel actions bound
 * once at construction. The X5 subclass reuses this logic by passing its own runnables.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** A JS dialog button: odd modes (1 alert OK, 3 confirm OK) confirm the page's result, even ones cancel it. */
public class JsResultListener implements DialogInterface.OnClickListener {

    public final int mode;
    private final Runnable confirm;
    private final Runnable cancel;

    public JsResultListener(JsResult result, int mode) {
        this(mode, result::confirm, result::cancel);
    }

    protected JsResultListener(int mode, Runnable confirm, Runnable cancel) {
        this.mode = mode;
        this.confirm = confirm;
        this.cancel = cancel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 3 gives 3 % 2 == 1 and confirms, and mode 2 cancels. A negative odd mode such as -1
        // gives -1 in Java and therefore cancels.
        if (mode % 2 == 1) {
            confirm.run();
        } else {
            cancel.run();
        }
    }
}
