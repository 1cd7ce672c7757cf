/*
 * Receives menu-closed notices and decides whether a sub-menu may open.
 */
package menu;

public interface MenuPresenter {

    void notifyMenuClosed(MenuNode menu, boolean allMenus);

    boolean onOpenSubMenu(MenuNode menu);
}
