/*
 * STAND-IN (stubs/): a small HTTP host on 127.0.0.1 for the servers that this app talks to and that can't be
 * had here (the ad video host, and, through handlers that the other stand-ins register, the remote config
 * server and the bid server). Not part of the app. It serves the files of one folder under /files/ with byte
 * ranges, answers a registered handler per path, and records every request so that a run can be read back.
 */
package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubHost implements AutoCloseable {

    /** One request as the host got it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }
    }

    /** What a handler answers. */
    public static final class Response {
        public final int status;
        public final Map<String, String> headers;
        public final byte[] body;

        public Response(int status, Map<String, String> headers, String body) {
            this.status = status;
            this.headers = headers;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;
    private final File root;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private StubHost(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts a host on a free port of 127.0.0.1, serving the files of {@code root} under /files/. */
    public static StubHost start(File root) throws IOException {
        return new StubHost(root);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (HttpExchange x = exchange) {
            Request request = new Request(x.getRequestMethod(), x.getRequestURI().getPath(),
                    x.getRequestURI().getRawQuery(), x.getRequestHeaders(),
                    new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests.add(request);
            Handler handler = handlers.get(request.path);
            if (handler != null) {
                Response response = handler.handle(request);
                response.headers.forEach((k, v) -> x.getResponseHeaders().add(k, v));
                send(x, response.status, response.body);
            } else if (request.path.startsWith("/files/")) {
                serveFile(x, request, new File(root, request.path.substring("/files/".length())));
            } else {
                send(x, 404, new byte[0]);
            }
        }
    }

    private void serveFile(HttpExchange x, Request request, File file) throws IOException {
        if (!file.isFile()) {
            send(x, 404, new byte[0]);
            return;
        }
        long length = file.length();
        long from = 0, to = length - 1;
        int status = 200;
        String range = request.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        // Only a single "bytes=N-" or "bytes=N-M" range is honoured. A suffix range such as
        // "bytes=-500", or a list of ranges, does not match, so the whole file goes out with 200,
        // which HTTP lets a server do.
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from >= length) {
                x.getResponseHeaders().add("Content-Range", "bytes */" + length);
                send(x, 416, new byte[0]);
                return;
            }
            status = 206;
            x.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        x.getResponseHeaders().add("Accept-Ranges", "bytes");
        // Every file is sent as video/mp4, whatever kind of file it is.
        x.getResponseHeaders().add("Content-Type", "video/mp4");
        byte[] body = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            in.readFully(body);
        }
        send(x, status, "HEAD".equals(request.method) ? null : body);
    }

    private static void send(HttpExchange x, int status, byte[] body) throws IOException {
        if (body == null || body.length == 0) {
            x.sendResponseHeaders(status, -1);
            return;
        }
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
