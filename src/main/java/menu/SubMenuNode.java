/*
 * A menu node that records its parent and item. It finds its root by asking each parent in turn
 * until a plain MenuNode returns itself.
 */
package menu;

/** A menu opened from an item of its parent menu. */
public final class SubMenuNode extends MenuNode {

    public final MenuNode parent;
    public final Object item;

    public SubMenuNode(MenuNode parent, Object item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public MenuNode getRootMenu() {
        return parent.getRootMenu();
    }
}
