/*
 * Base menu that keeps only a closed flag. close sets the flag whatever allMenus says, and
 * subclasses can chain getRootMenu.
 */
package menu;

/** A menu that can be closed; the root of its own menu tree. */
public class MenuNode {

    public boolean closed;

    public MenuNode getRootMenu() {
        return this;
    }

    public void close(boolean allMenus) {
        closed = true;
    }
}
