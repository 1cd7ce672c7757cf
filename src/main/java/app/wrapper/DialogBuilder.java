/*
 * Turns a DialogParams into a platform AlertDialog. Callers fill in the params fields and an
 * optional dismiss listener before calling create, because create reads them only at that moment.
 */
package app.wrapper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds an alert dialog from its {@link DialogParams}. */
public final class DialogBuilder {

    public final DialogParams params;
    private DialogInterface.OnDismissListener dismissListener;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Each call builds a new dialog from the current params, so changing params afterwards affects
     * only dialogs created later.
     */
    public AlertDialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setOnDismissListener(dismissListener)
                .create();
    }
}
