/*
 * Stand-in for the forum server: the JDK's HTTP server on this machine, answering the calls
 * that ForumDataStore makes from a JSON file of the forum's flags ("info") and its accounts
 * ("accounts"). The file is read at each call.
 */
package forumserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ForumServer {

    private final HttpServer server;

    /** Serves GET /info and POST /login on the loopback address at the given port. */
    public ForumServer(int port, Path file) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/info", exchange -> {
            answer(exchange, 200, read(file).get("info"));
        });
        server.createContext("/login", exchange -> {
            JsonObject login = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : read(file).getAsJsonArray("accounts")) {
                JsonObject account = element.getAsJsonObject().deepCopy();
                if (account.get("userName").equals(login.get("userName"))
                        && account.remove("password").equals(login.get("password"))) {
                    answer(exchange, 200, account);
                    return;
                }
            }
            answer(exchange, 401, new JsonObject());
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void answer(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
