// Stand-in for the city-json service that DeviceInfoUtil.getNetIp asks for the caller's public
// address. It answers every request with a line holding {"cip": "<address the request came from>"}.
// Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
package cityjson;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class CityJsonServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String cip = exchange.getRemoteAddress().getAddress().getHostAddress();
            byte[] body = ("var returnCitySN = {\"cip\": \"" + cip + "\"};\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("city-json stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }
}
