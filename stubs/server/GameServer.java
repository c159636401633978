// Stand-in for the game's HTTP server (the real one is not available here).
// Answers each POST action under /xs/ with the JSON file DATA_DIR/<action with "/" -> "_">.json,
// or {"code":"0","msg":"ok"} when there is no such file; a "timeStamp" (ms) is added to every JSON object
// answered (a file with no object, such as an empty one, is answered as it is).
// Run: java stubs/server/GameServer.java PORT DATA_DIR

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public class GameServer {
    static Path dataDir;

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java GameServer.java PORT DATA_DIR");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        dataDir = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/xs/", GameServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("GameServer listening on http://127.0.0.1:" + port + "/xs/ data=" + dataDir);
        System.out.flush();
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String action = path.substring("/xs".length()).replaceAll("^/+|/+$", "");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(action + " " + body);
            System.out.flush();

            Path file = dataDir.resolve(action.replace('/', '_') + ".json");
            String json = Files.isRegularFile(file)
                    ? Files.readString(file, StandardCharsets.UTF_8).trim()
                    : "{\"code\":\"0\",\"msg\":\"ok\"}";
            int brace = json.indexOf('{');
            if (brace >= 0) {
                String stamp = "\"timeStamp\":" + System.currentTimeMillis();
                String rest = json.substring(brace + 1).trim();
                json = json.substring(0, brace + 1) + stamp + (rest.startsWith("}") ? "" : ",") + rest;
            }

            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
