/*
 * Each bridge builds its own owner and provider list. The copy-on-write list lets providers be
 * iterated while others are added or removed.
 */
package app.task;

import java.util.concurrent.CopyOnWriteArrayList;

/** Item clicks of an action menu view go to the menu providers of its owner (owner.menuHost.providers). */
public final class ActionMenuBridge implements MenuModel {

    public final Owner owner = new Owner();

    public static final class Owner {
        public final Providers menuHost = new Providers();
    }

    public static final class Providers {
        public final CopyOnWriteArrayList<Object> providers = new CopyOnWriteArrayList<>();
    }
}
