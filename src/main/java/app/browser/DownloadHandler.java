/*
 * Takes each download link from the system web view and hands it to TaskDispatcher as an
 * ActionTask carrying this handler and the URL. The user agent, disposition, MIME type and length
 * are dropped.
 */
package app.browser;

import android.webkit.DownloadListener;

import app.bootstrap.BrowserActivity;
import app.task.ActionTask;
import dispatch.TaskDispatcher;

/** Download listener of Android's WebView: hands the link to an app (ActionTask 9). */
public final class DownloadHandler implements DownloadListener {

    /**
     * NoAppMessage reads this as the context for its message when no app takes the link.
     */
    public final BrowserActivity owner;

    public DownloadHandler(BrowserActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        TaskDispatcher.getInstance().execute(new ActionTask(this, 9, url));
    }
}
