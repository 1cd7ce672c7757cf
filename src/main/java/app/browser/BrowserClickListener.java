/*
 * Turns each bottom-bar click into a single history step on the activity.
 */
package app.browser;

import android.view.View;

import app.bootstrap.BrowserActivity;

/** Bottom-bar navigation: mode 1 goes forward, mode 2 goes back. */
public final class BrowserClickListener implements View.OnClickListener {

    public final BrowserActivity activity;
    public final int mode;

    public BrowserClickListener(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Every mode other than 1, not only 2, steps back; go then refreshes the back and forward
        // buttons.
        activity.go(mode == 1 ? 1 : -1);
    }
}
