package app.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.Connection;

public class ConnectionTest {

    private HttpServer server;
    private String base;
    private volatile String seenHeader;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenHeader = exchange.getRequestHeaders().getFirst("X-Test");
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Reply", "yes");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void connectionSendsHeadersAndReadsTheResponse() throws IOException {
        Connection conn = new TypedHolder(base).createConnection(base + "/page");
        conn.addRequestHeader("X-Test", "one");
        assertEquals(List.of("one"), conn.getRequestHeaders().get("X-Test"));
        conn.connect();
        assertEquals(200, conn.getResponseCode2());
        assertEquals("yes", conn.getHeader("Reply"));
        assertEquals(List.of("yes"), conn.getResponseHeaders().get("Reply"));
        InputStream in = conn.openInputStream2();
        assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("one", seenHeader);
        conn.closeStream();
        assertThrows(IOException.class, in::read);
    }

    @Test
    public void hiddenRequestMethodIsRefusedByHttpAndSkippedElsewhere() throws IOException {
        assertThrows(ProtocolException.class, () -> new TypedHolder(base).applyRequestMethod());
        assertFalse(new TypedHolder("file:///").applyRequestMethod());
    }
}
