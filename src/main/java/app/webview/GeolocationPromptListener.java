/*
 * Creating a listener registers it on the client as the open geolocation prompt.
 * PromptCancelListener then refuses the same callback and origin through that field. A newer
 * prompt replaces the older one.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** The geolocation prompt's allow button: grants the page's origin. It is the client's open prompt. */
public final class GeolocationPromptListener implements DialogInterface.OnClickListener {

    public final ChromeClient client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeolocationPromptListener(ChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
        client.geolocationPrompt = this;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The first boolean, true, grants the origin; the final false means the decision is not
        // remembered for later requests.
        callback.invoke(origin, true, false);
    }
}
