/*
 * Plain mutable state shared by the code that opens the overflow; every field starts null.
 */
package app.task;

import android.view.View;

import app.menu.MenuModel;

/** The action bar's overflow: its menu, its view, the popup it shows and the pending open task (ActionTask 0). */
public final class OverflowPresenter {

    public MenuModel menu;
    public View menuView;
    public OverflowPopup overflowPopup;
    public Runnable pendingOpenRunnable;
}
