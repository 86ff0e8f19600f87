// Stand-in for the PHP login backend: /api.php answers verify_token on 127.0.0.1, each token once.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginBackend {
    public static void main(String[] args) throws IOException { start(args); }

    /** Arguments: PORT SERVER_KEY TOKEN=DISPLAY_NAME... */
    public static HttpServer start(String... args) throws IOException {
        Map<String, String> tokens = new ConcurrentHashMap<>();
        for (int i = 2; i < args.length; i++) tokens.put(args[i].split("=")[0], args[i].split("=")[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/api.php", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = JsonParser.parseString(request).getAsJsonObject();
            boolean keyMatches = body.has("server_key") && args[1].equals(body.get("server_key").getAsString());
            String name = keyMatches ? tokens.remove(body.get("token").getAsString()) : null;
            JsonObject answer = new JsonObject();
            answer.addProperty("ok", name != null);
            if (name != null) answer.addProperty("display_name", name);
            else answer.addProperty("message", keyMatches ? "登录令牌无效或已被使用。" : "服务器密钥不匹配。");
            System.out.println(exchange.getRequestURI() + " " + request + " -> " + answer);
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }
}
