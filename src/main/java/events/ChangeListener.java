package events;

/** A listener kept in a kind-26 holder's set. */
public interface ChangeListener {
}
