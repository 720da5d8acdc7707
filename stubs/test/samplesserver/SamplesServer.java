// Stand-in for the samples server the app's samples_base_url setting points at: a small HTTP
// server on loopback answering GET samples with {success, samples} built from the samples it is
// given (a JSON array in the server's sample shape), and serving the beat files under the paths
// their fileMp3 names, from a files directory.
package samplesserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class SamplesServer {
    private static HttpServer server;

    /** Serves the samples (a JSON array) and the files under filesDir on 127.0.0.1:port. */
    public static synchronized void start(int port, String samplesJson, File filesDir) throws IOException {
        stop();
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("samples", new JsonParser().parse(samplesJson).getAsJsonArray());
        byte[] samples = body.toString().getBytes(StandardCharsets.UTF_8);
        Path root = filesDir.toPath().toAbsolutePath().normalize();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = root.resolve(path.substring(1)).normalize();
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "text/plain", new byte[0]);
            } else if (path.equals("/samples")) {
                send(exchange, 200, "application/json", samples);
            } else if (file.startsWith(root) && Files.isRegularFile(file)) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: port, samples JSON file, files directory. */}
