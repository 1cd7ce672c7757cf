/*
 * Shows a message that no app could open a download link, using a context taken from the task's
 * target. For kind 10 the context is a TypedHolder's value; for any other kind it is a
 * DownloadHandler's owner. The link text comes from task.argument.
 */
package androidx.activity;

import android.content.Context;

import app.browser.DownloadHandler;
import app.browser.R;
import app.task.ActionTask;
import app.webview2.WebUtils;
import app.wrapper.TypedHolder;

/** Says on the main thread that no app took a download link: kind 10 for X5 (ActionTask 8), 11 for the system view (9). */
public final class NoAppMessage implements Runnable {

    public final int kind;
    public final ActionTask task;

    public NoAppMessage(int kind, ActionTask task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        // Every kind other than 10 takes the DownloadHandler branch, so the target's class must
        // match the kind or the cast throws ClassCastException.
        Context context = kind == 10 ? (Context) ((TypedHolder) task.target).value : ((DownloadHandler) task.target).owner;
        WebUtils.showMessage(context, context.getString(R.string.no_app, task.argument));
    }
}
