// Stand-in for Aliyun OSS, the object storage service that the app uploads images to (it can't be
// had here): a small server on loopback, JDK only, doing for real what the uploads ask of OSS,
// PutObject. With an IP endpoint the OSS SDK uses path style, PUT /<bucket>/<key>. The body is
// stored under <folder>/<bucket>/<key> and the reply carries its MD5 as the ETag. A bucket that the
// server wasn't started with gets OSS's NoSuchBucket error.
//
// Run: java stubs/oss/ossserver/OssServer.java <port> <folder> <bucket>...
package ossserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class OssServer implements AutoCloseable {

    private final ServerSocket socket;
    private final Path folder;
    private final Set<String> buckets;

    public OssServer(int port, Path folder, String... buckets) throws IOException {
        this.folder = folder;
        this.buckets = new HashSet<>(Arrays.asList(buckets));
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "oss-server");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        new OssServer(Integer.parseInt(args[0]), Paths.get(args[1]), Arrays.copyOfRange(args, 2, args.length));
        System.out.println("OSS stand-in on http://127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }

    /** The endpoint that the app's OSS_ENDPOINT names. */
    public String endpoint() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Where an object's bytes are kept. */
    public Path object(String bucket, String key) {
        return folder.resolve(bucket).resolve(key);
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException e) {
                // the server was closed, or the client went away mid-request
            }
        }
    }

    /** One HTTP/1.1 request a connection; header names are written as OSS writes them. */
    private void handle(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
        String[] request = readLine(in).split(" ");
        int length = 0;
        // The Authorization header is never checked here, unlike OSS, which rejects a request
        // whose signature doesn't match.
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String[] path = URI.create(request[1]).getPath().substring(1).split("/", 2);
        OutputStream out = client.getOutputStream();
        // Every method but PUT gets MethodNotAllowed here, unlike OSS, which also serves GET, HEAD
        // and DELETE on objects.
        if (!"PUT".equals(request[0]) || path.length < 2 || path[1].isEmpty()) {
            error(out, "405 Method Not Allowed", "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId);
        } else if (!buckets.contains(path[0])) {
            error(out, "404 Not Found", "NoSuchBucket", "The specified bucket does not exist.", requestId);
        } else {
            Path file = object(path[0], path[1]);
            Files.createDirectories(file.getParent());
            Files.write(file, body);
            respond(out, "200 OK", requestId, "ETag: \"" + md5(body) + "\"\r\n", new byte[0]);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void respond(OutputStream out, String status, String requestId, String headers, byte[] body)
            throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nServer: AliyunOSS\r\nx-oss-request-id: " + requestId + "\r\n" + headers
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static void error(OutputStream out, String status, String code, String message, String requestId)
            throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n")
                .getBytes(StandardCharsets.UTF_8);
        respond(out, status, requestId, "Content-Type: application/xml\r\n", xml);
    }

    static String md5(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
