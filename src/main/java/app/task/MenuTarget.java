package app.task;

/** What a kind-7 holder holds. */
public interface MenuTarget {
}
