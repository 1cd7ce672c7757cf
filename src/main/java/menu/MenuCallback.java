/*
 * Callbacks for a chosen sub-menu and for dispatching a selected item.
 */
package menu;

import android.view.MenuItem;

public interface MenuCallback {

    void notifySubMenuSelected(MenuNode menu);

    boolean dispatchMenuItem(MenuNode menu, MenuItem item);
}
