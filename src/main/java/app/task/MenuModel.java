package app.task;

/** The slot of an action menu view's item-click listener. */
public interface MenuModel {
}
