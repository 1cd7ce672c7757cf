/*
 * Adds nothing to the X5 WebView beyond a constructor that takes only a context.
 */
package app.core.bootstrap.web;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/** The activity's X5 web view. */
public final class BrowserWebView extends WebView {

    public BrowserWebView(Context context) {
        super(context);
    }
}
