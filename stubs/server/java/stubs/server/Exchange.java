/*
 * Part of the stand-in publisher server (see PublisherServer): one HTTP/1.1 request read from a
 * socket and its answer. The server writes its own status line so that an error answer can carry
 * its text as the reason phrase, as the app reads it (response.message()) in its download jobs;
 * the JDK's com.sun.net.httpserver writes fixed phrases only. One request per connection.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Exchange {

    final String method;
    final String path;
    final String query;
    final byte[] body;
    final Map<String, String> responseHeaders = new LinkedHashMap<>();
    private final Map<String, String> requestHeaders = new LinkedHashMap<>();
    private final Socket socket;

    Exchange(Socket socket) throws IOException {
        this.socket = socket;
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String[] request = line(in).split(" ");
        String header;
        while (!(header = line(in)).isEmpty()) {
            int colon = header.indexOf(':');
            // A repeated header keeps only its last value, whereas HTTP joins repeated fields into
            // one comma list; an If-None-Match sent on two lines is compared by its second line
            // only.
            if (colon > 0) requestHeaders.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
        }
        method = request[0];
        String target = request.length > 1 ? request[1] : "/";
        int q = target.indexOf('?');
        path = q < 0 ? target : target.substring(0, q);
        query = q < 0 ? null : target.substring(q + 1);
        // Only Content-Length sizes the body; a chunked body, which HTTP/1.1 servers must accept,
        // reads as empty.
        int length = Integer.parseInt(requestHeaders.getOrDefault("content-length", "0"));
        body = in.readNBytes(length);
    }

    String header(String name) {
        return requestHeaders.get(name.toLowerCase(Locale.ROOT));
    }

    /** Answers with the code and reason phrase; a null body sends none (304, HEAD). */
    void send(int code, String reason, byte[] content) throws IOException {
        boolean withBody = content != null && !"HEAD".equals(method);
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(reason.replaceAll("[\\r\\n]", " ")).append("\r\n");
        responseHeaders.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
        if (code != 304) head.append("Content-Length: ").append(content == null ? 0 : content.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        try (OutputStream out = socket.getOutputStream()) {
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (withBody) out.write(content);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') bytes.write(c);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
