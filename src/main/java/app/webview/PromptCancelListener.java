/*
 * Needs a GeolocationPromptListener to have been built for the same client first; otherwise
 * geolocationPrompt is null and the click throws NullPointerException.
 */
package app.webview;

import android.content.DialogInterface;

/** The geolocation prompt's deny button (mode 0): refuses the client's open prompt. */
public final class PromptCancelListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final ChromeClient client;

    public PromptCancelListener(int mode, ChromeClient client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The first false refuses the origin, and the second false means the refusal is not
        // remembered.
        client.geolocationPrompt.callback.invoke(client.geolocationPrompt.origin, false, false);
    }
}
