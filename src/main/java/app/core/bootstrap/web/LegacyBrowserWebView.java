/*
 * Adds nothing to Android's WebView beyond a constructor that takes only a context.
 */
package app.core.bootstrap.web;

import android.content.Context;
import android.webkit.WebView;

/** The activity's web view on Android's own engine. */
public final class LegacyBrowserWebView extends WebView {

    public LegacyBrowserWebView(Context context) {
        super(context);
    }
}
