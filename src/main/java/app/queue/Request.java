/*
 * An immutable request identified only by an int id fixed at construction.
 */
package app.queue;

public final class Request {

    public final int id;

    public Request(int id) {
        this.id = id;
    }
}
