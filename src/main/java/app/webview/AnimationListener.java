/*
 * Listens for the end of a progress animation. Mode 0 casts the controller to WebController and
 * any other mode casts it to WebViewController, so mode and controller type must match.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the progress bar once its animation has reached 100: mode 0 for a WebController, 1 for a WebViewController. */
public final class AnimationListener extends AnimatorListenerAdapter {

    public final int mode;
    public final Object controller;

    public AnimationListener(int mode, Object controller) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar bar = mode == 0 ? ((WebController) controller).progressBar : ((WebViewController) controller).progressBar;
        // Checking progress instead of hiding the bar every time keeps it visible when an
        // animation ends early, say at 60, while loading continues.
        if (bar.getProgress() >= 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
