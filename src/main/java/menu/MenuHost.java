/*
 * Bundles the Handler with the ordered list of entries, keeping the caller's list itself rather
 * than a copy.
 */
package menu;

import android.os.Handler;

import java.util.List;

/** A cascade of menus, first to last, and the handler that times their changes. */
public final class MenuHost {

    public final Handler handler;
    public final List<MenuEntry> items;

    public MenuHost(Handler handler, List<MenuEntry> items) {
        this.handler = handler;
        this.items = items;
    }
}
