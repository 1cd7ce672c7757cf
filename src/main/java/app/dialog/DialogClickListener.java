/*
 * Closes the dialog on any button press. onDismiss does nothing, so neither the task nor the mode
 * changes what happens.
 */
package app.dialog;

import android.content.DialogInterface;

import app.task.ActionTask;

/** The saved-file dialog's listener: mode 1 is its button, which closes it; mode 0 hears it close. */
public final class DialogClickListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    public final ActionTask task;
    public final int mode;

    public DialogClickListener(ActionTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing also fires any dismiss listener set on the dialog, such as this object's own
        // onDismiss.
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
