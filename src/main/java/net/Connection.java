/*
 * Declares the request side (headers, method, connect), the response side (status code, headers,
 * body stream) and closing the stream. The raw Map types do not fix key or value types.
 */
package net;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.Map;

/** A URL connection. */
public interface Connection {

    void addRequestHeader(String name, String value);

    void connect() throws IOException;

    InputStream openInputStream() throws IOException;

    int getResponseCode() throws IOException;

    boolean applyRequestMethod() throws ProtocolException;

    Map getRequestHeaders();

    Map getResponseHeaders();

    String getHeader(String name);

    void closeStream();
}
