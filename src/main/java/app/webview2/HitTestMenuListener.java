/*
 * Feeds an X5 hit-test result's extra, the listener's activity and its web view's loadUrl into the
 * shared choice-listener logic.
 */
package app.webview2;

import com.tencent.smtt.sdk.WebView;

/** X5 twin of {@link HitTestChoiceListener}. */
public final class HitTestMenuListener extends HitTestChoiceListener {

    public HitTestMenuListener(ImageLongClickListener listener, WebView.HitTestResult result) {
        super(listener.activity, result.getExtra(), listener.webView::loadUrl);
    }
}
