/*
 * Copies each animated value into both the controller's own progress field and its progress bar.
 * Mode 0 casts to WebController and any other mode to WebViewController, so mode and controller
 * must match.
 */
package app.webview;

import android.animation.ValueAnimator;

/** Moves the progress bar with the animation: mode 0 for a WebController, 1 for a WebViewController. */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int mode;
    public final Object controller;

    public AnimationUpdateListener(int mode, Object controller) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce ints; a float animator makes this cast throw
        // ClassCastException.
        int value = (Integer) animation.getAnimatedValue();
        if (mode == 0) {
            WebController host = (WebController) controller;
            // The field and the bar always get the same value, so at mid-animation both hold, for
            // example, 42.
            host.progress = value;
            host.progressBar.setProgress(value);
        } else {
            WebViewController host = (WebViewController) controller;
            host.progressValue = value;
            host.progressBar.setProgress(value);
        }
    }
}
