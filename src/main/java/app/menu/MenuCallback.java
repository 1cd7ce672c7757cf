/*
 * A single callback told when a MenuModel changes mode.
 */
package app.menu;

public interface MenuCallback {

    void onMenuModeChange(MenuModel menu);
}
