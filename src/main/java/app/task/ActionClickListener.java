/*
 * Turns a click into loading the listener's URL. It builds an ActionTask with the activity, task
 * mode 7 and the URL.
 */
package app.task;

import android.view.View;

import app.bootstrap.BrowserActivity;

/** Loads its URL in the activity through ActionTask mode 7 (mode 2: the home button). */
public final class ActionClickListener implements View.OnClickListener {

    public final BrowserActivity activity;
    public final String url;
    public final int mode;

    public ActionClickListener(BrowserActivity activity, String url, int mode) {
        this.activity = activity;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Runs the task directly on the clicking thread instead of dispatching it. The task mode
        // is always 7, whatever this listener's mode field holds.
        new ActionTask(activity, 7, url).run();
    }
}
