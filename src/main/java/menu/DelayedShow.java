/*
 * Captures the next menu entry and the option at the moment the pointer settles, so the close and
 * reopen happen only when the runnable runs.
 */
package menu;

/** Run when the pointer stays on an item: closes the menu after the item's one and opens the item's sub-menu. */
public final class DelayedShow implements Runnable {

    public final Object owner;
    public final MenuEntry next;
    public final MenuOption option;
    public final MenuNode menu;

    public DelayedShow(Object owner, MenuEntry next, MenuOption option, MenuNode menu) {
        this.owner = owner;
        this.next = next;
        this.option = option;
        this.menu = menu;
    }

    @Override
    public void run() {
        if (next != null) {
            // A null next means no other menu is open, so there is nothing to close.
            next.menu.close(false);
        }
        if (option.subMenu != null) {
            // Reopening only clears the closed flag that MenuNode.close sets.
            option.subMenu.closed = false;
        }
    }
}
