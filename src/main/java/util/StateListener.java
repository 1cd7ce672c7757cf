/*
 * Listener for pointer moves between menu items, which cancel callbacks or open sub-menus, and for
 * status notices that carry an int code.
 */
package util;

import android.view.MenuItem;

import menu.MenuNode;
import menu.MenuOption;

/** Pointer moves over menu items, and state notices. */
public interface StateListener {

    void cancelCallbacks(MenuNode menu, MenuItem item);

    void openSubMenu(MenuNode menu, MenuOption option);

    void onFocus(int status);

    void onLeave(int status);

    void onMenuUpdated();

    void onBack(int status);

    void onRelease(int status);
}
