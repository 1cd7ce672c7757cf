/*
 * Receives result items one at a time through accept.
 */
package app.result;

public interface ResultConsumer {

    void accept(ResultItem item);
}
