/*
 * Holds the values a DialogBuilder reads when it creates a dialog. Only the context is fixed at
 * construction, and fields left unset stay null.
 */
package app.wrapper;

import android.content.Context;
import android.content.DialogInterface;

/** What a {@link DialogBuilder} puts in its dialog. */
public final class DialogParams {

    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
