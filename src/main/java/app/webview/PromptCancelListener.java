package app.webview;

import android.content.DialogInterface;

/** The geolocation prompt's deny button (mode 0): closes the prompt without a grant. */
public final class PromptCancelListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final ChromeClient client;

    public PromptCancelListener(int mode, ChromeClient client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
