/*
 * Immutable menu item whose sub-menu is null when it opens none.
 */
package menu;

/** A menu item; subMenu is the menu it opens, if any. */
public final class MenuOption {

    public final SubMenuNode subMenu;

    public MenuOption(SubMenuNode subMenu) {
        this.subMenu = subMenu;
    }
}
