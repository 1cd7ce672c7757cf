/*
 * Adapts X5's JsResult to the shared listener by passing its confirm and cancel methods as
 * runnables.
 */
package app.webview;

import com.tencent.smtt.export.external.interfaces.JsResult;

/** X5 twin of {@link JsResultListener}. */
public final class JsDialogListener extends JsResultListener {

    public JsDialogListener(JsResult result, int mode) {
        super(mode, result::confirm, result::cancel);
    }
}
