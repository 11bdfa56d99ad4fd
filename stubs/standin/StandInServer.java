/*
 * Stand-in for the SDK's remote servers (config CDN, rate table, app-id check, native report and
 * the click callbacks), which can't be had here. It runs on the JDK's own HTTPS server with the
 * key of javax.net.ssl.keyStore, and the code's host names reach it through jdk.net.hosts.file.
 * Files come from the folder given at start; every request is printed and kept in received.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static HttpsServer start(File folder, int port) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> answer(folder, exchange));
        server.start();
        return server;
    }

    private static void answer(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer = "{\"code\":0}";

        if (path.startsWith("/uploads/configs/") || path.startsWith("/runningRateTT/")) {
            File file = new File(folder, path.substring(1));
            if (file.isFile()) {
                answer = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                status = 404;
                answer = "not found";
            }
        } else if (path.equals("/check-wx")) {
            String appId = query == null ? "" : URLDecoder.decode(query.replaceFirst("^.*appId=([^&]*).*$", "$1"), "UTF-8");
            boolean known = !appId.isEmpty() && new File(folder, "uploads/configs/" + appId + "/allShare.json").isFile();
            answer = "{\"errcode\":\"" + (known ? "0" : "40013") + "\"}";
        }

        String line = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path
                + (query == null ? "" : "?" + query) + " " + status + (body.isEmpty() ? "" : " " + body);
        System.out.println("stand-in: " + line);
        received.add(line);

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: StandInServer <folder> [port, 443 by default] */
    public static void main(String[] args) throws Exception {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 443);
        System.out.println("stand-in: serving " + args[0]);
    }
}
