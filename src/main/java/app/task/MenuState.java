/*
 * A plain mutable holder; both fields start null until assigned.
 */
package app.task;

import menu.MenuNode;
import menu.MenuPresenter;

/** A menu presenter's menu and the callback it forwards to. */
public final class MenuState {

    public MenuNode menu;
    public MenuPresenter callback;
}
