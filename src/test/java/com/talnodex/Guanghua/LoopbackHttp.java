/*
 * Test HTTP server bound to loopback on a port the system picks. serve registers a byte body for a
 * path and returns its URL. close stops the server, so the class works in try-with-resources.
 */
package com.talnodex.Guanghua;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** An HTTP server on loopback serving fixed bodies by path; any other path is a 404. */
public class LoopbackHttp implements AutoCloseable {
    private final HttpServer server;
    /**
     * A concurrent map, because the handler reads it on the server thread while the test thread
     * adds bodies.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /**
     * Counts every request, 404s included.
     */
    public final AtomicInteger requests = new AtomicInteger();

    public LoopbackHttp() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context matches every request path.
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Only the path part is looked up, so a query string is ignored.
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // A length of -1 means a 404 with no body; a 200 gets the exact body length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // Closing the response stream ends the exchange, even when no body is written.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        // No executor is set, so the server's default executor runs the handler.
        server.start();
    }

    public String serve(String path, byte[] body) {
        bodies.put(path, body);
        return url(path);
    }

    public String url(String path) {
        // The port is read from the bound address, which is known only after binding to port 0.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
