/*
 * Wraps a popup window with its anchor view. tryShow only reports whether the popup is already
 * showing, and show places it as a drop-down.
 */
package app.task;

import android.view.View;
import android.widget.PopupWindow;

/** The overflow menu's popup, shown below its anchor. */
public final class OverflowPopup {

    public final PopupWindow window;
    public View anchorView;

    public OverflowPopup(PopupWindow window, View anchorView) {
        this.window = window;
        this.anchorView = anchorView;
    }

    /** Whether the popup is showing already. */
    public boolean tryShow() {
        return window.isShowing();
    }

    public void show(int x, int y, boolean useOffsets, boolean showTitle) {
        // Drops the popup below anchorView, shifted by x and y pixels. anchorView is mutable, so
        // the same popup can move to a new anchor.
        window.showAsDropDown(anchorView, x, y);
    }
}
