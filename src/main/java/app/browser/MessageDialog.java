/*
 * Callers fill the public fields and then call show. Each call builds a new AlertDialog from the
 * fields' current values, so changes made between calls take effect.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

/** A two-button dialog: title, HTML body, right (positive) and left (negative) buttons. */
public final class MessageDialog {

    public final Context context;
    /**
     * Shown as the dialog's title, not its body.
     */
    public String message;
    /**
     * Parsed with Html.fromHtml in legacy mode; that two-argument form needs API 24.
     */
    public String htmlMessage;
    public String rightText;
    public DialogInterface.OnClickListener positiveListener;
    public String leftText;
    public DialogInterface.OnClickListener negativeListener;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // Not cancelable, so the back key and outside taps cannot close it; only a button press
        // does.
        new AlertDialog.Builder(context)
                .setTitle(message)
                .setMessage(Html.fromHtml(htmlMessage, Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(rightText, positiveListener)
                .setNegativeButton(leftText, negativeListener)
                .setCancelable(false)
                .show();
    }
}
