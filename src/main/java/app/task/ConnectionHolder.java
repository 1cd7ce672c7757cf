/*
 * Opens a Connection for a URL and throws IOException when it cannot.
 */
package app.task;

import java.io.IOException;

import net.Connection;

public interface ConnectionHolder {

    Connection createConnection(String url) throws IOException;
}
