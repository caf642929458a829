/*
 * Stand-in for the app's push server, which cannot be had here. It stores each registration the
 * app posts as JSON to /push/api-user/ and answers with what it stored; GET on the same path lists
 * the stored registrations. Start it with: java stubs/appserver/AppServer.java [port] (8089 by
 * default, the port of the app's server_url).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AppServer {
    private final HttpServer server;
    private final List<String> registrations = new ArrayList<>();

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/push/api-user/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.start();
        System.out.println("App server stand-in on port " + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The registrations stored so far, each as the JSON text the app sent. */
    public synchronized List<String> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{") && body.endsWith("}")) {
                synchronized (this) {
                    registrations.add(body);
                    answer = "{\"id\":" + registrations.size() + ",\"registration\":" + body + "}";
                }
            } else {
                status = 400;
                answer = "{\"error\":\"a JSON object is expected\"}";
            }
        } else {
            answer = "[" + String.join(",", getRegistrations()) + "]";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
