/*
 * Immutable wrapper for the menu at one place in a cascade.
 */
package menu;

/** One menu shown in a cascade. */
public final class MenuEntry {

    public final MenuNode menu;

    public MenuEntry(MenuNode menu) {
        this.menu = menu;
    }
}
