/*
 * A plain holder; its public callback field starts null until assigned.
 */
package app.menu;

/** A menu and the callback told of its mode changes. */
public final class MenuModel {

    public MenuCallback callback;
}
