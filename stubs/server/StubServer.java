// Stand-in for the site's backend (the app's server can't be had here). It serves the app data from
// app_data.json, keeps each registered FCM token in tokens.txt and stores uploaded images under uploads/,
// all in its folder, and serves those images back.
// Run: java stubs/server/StubServer.java [port] [folder]   (defaults: 19034, stubs/server)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 19034;
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs/server");
        start(port, folder);
        System.out.println("stub server on http://127.0.0.1:" + port + "/, folder " + folder.toAbsolutePath());
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Path tokens = folder.resolve("tokens.txt");
        Path uploads = folder.resolve("uploads");
        server.createContext("/app_data", exchange -> answer(exchange, 200, Files.readAllBytes(folder.resolve("app_data.json"))));
        server.createContext("/fcm_id", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String token = URLDecoder.decode(form.replaceFirst("^token=", ""), UTF_8);
            if (!Files.exists(tokens) || !Files.readAllLines(tokens).contains(token)) {
                Files.writeString(tokens, token + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            answer(exchange, 200, "OK".getBytes(UTF_8));
        });
        server.createContext("/upload", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            // ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged
            String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
            StringJoiner answer = new StringJoiner(",", "[", "]");
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher fileName = Pattern.compile("filename=\"([^\"]+)\"").matcher(head < 0 ? "" : part.substring(0, head));
                if (!fileName.find()) continue;
                String name = fileName.group(1).replaceAll("[^\\w.-]", "_");
                Files.createDirectories(uploads);
                Files.write(uploads.resolve(name), part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
                answer.add("{\"name\":\"" + name + "\",\"path\":\"/uploads/" + name + "\"}");
            }
            answer(exchange, 200, answer.toString().getBytes(UTF_8));
        });
        server.createContext("/uploads/", exchange -> {
            Path file = uploads.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) answer(exchange, 200, Files.readAllBytes(file));
            else answer(exchange, 404, new byte[0]);
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
