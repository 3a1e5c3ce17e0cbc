/*
 * Stand-in for the ip-api.com JSON service, out of reach here: an HTTP server on loopback that answers
 * GET /json[/<address>] from the IPv4 ranges in ranges.tsv beside this file. GET /json is about
 * publicAddress, the address that this machine's calls are seen from, or else the caller's own.
 */
package ipapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class IpApiServer {

    private final List<String> table = Files.readAllLines(Paths.get("stubs/ipapi/ranges.tsv"));
    private final String publicAddress;

    private IpApiServer(String publicAddress) throws IOException {
        this.publicAddress = publicAddress;
    }

    /** Starts the server on loopback at port, or at a free one for 0. */
    public static HttpServer start(int port, String publicAddress) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/json", new IpApiServer(publicAddress)::answer);
        server.start();
        return server;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = path.startsWith("/json/") ? path.substring(6)
                : publicAddress != null ? publicAddress : exchange.getRemoteAddress().getAddress().getHostAddress();
        byte[] body = lookup(query).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String lookup(String query) {
        long address = toNumber(query);
        if (address < 0) {
            return fail("invalid query", query);
        }
        String[] keys = table.get(0).split("\t");
        for (String row : table.subList(1, table.size())) {
            String[] values = row.split("\t");
            if (toNumber(values[0]) <= address && address <= toNumber(values[1])) {
                if (!values[2].isEmpty()) {
                    return fail(values[2], query);
                }
                StringBuilder json = new StringBuilder("{\"status\":\"success\"");
                for (int i = 3; i < keys.length; i++) {
                    boolean number = keys[i].equals("lat") || keys[i].equals("lon");
                    json.append(",\"").append(keys[i]).append("\":").append(number ? values[i] : quote(values[i]));
                }
                return json.append(",\"query\":").append(quote(query)).append('}').toString();
            }
        }
        return fail("address not found", query);
    }

    /** The IPv4 address as a number, or -1 for text that is none. */
    private static long toNumber(String text) {
        String[] parts = text.split("\\.", -1);
        long address = 0;
        for (String part : parts) {
            if (parts.length != 4 || !part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return -1;
            }
            address = address * 256 + Integer.parseInt(part);
        }
        return address;
    }

    private static String fail(String message, String query) {
        return "{\"status\":\"fail\",\"message\":\"" + message + "\",\"query\":" + quote(query) + "}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
