/*
 * Immutable holder of the single TextView it was built with.
 */
package widget;

import android.widget.TextView;

/** The text view that a kind-17 holder works on. */
public final class ViewTarget {

    public final TextView view;

    public ViewTarget(TextView view) {
        this.view = view;
    }
}
