/*
 * Stand-in for Flickr, which can't be reached here: a small HTTP server on a loopback port that
 * answers the two REST methods FunPhotos calls and serves the photos of catalog.txt beside this
 * file. It sets the JVM's HTTP proxy to itself, so the app's www.flickr.com and static.flickr.com
 * URLs reach it unchanged. main() starts it and then MicroEmulator with the given arguments.
 */
package flickr;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class FlickrStandIn implements HttpHandler {

    /** Each photo: id, secret, server, title, tags. */
    private final List<String[]> catalog = new ArrayList<>();

    /** Every request URI received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public FlickrStandIn() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                FlickrStandIn.class.getResourceAsStream("catalog.txt"), "UTF-8"))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.startsWith("#")) {
                    catalog.add(line.split("\\|"));
                }
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public static void main(String[] args) throws Exception {
        new FlickrStandIn();
        org.microemu.app.Main.main(args);
    }

    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        byte[] body = null;
        if (uri.getPath().equals("/services/rest/")) {
            body = answer(parameters(uri.getRawQuery()));
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        } else {
            for (String[] photo : catalog) {
                if (uri.getPath().equals("/" + photo[2] + "/" + photo[0] + "_" + photo[1] + "_m.jpg")) {
                    body = read(FlickrStandIn.class.getResourceAsStream(photo[0] + ".jpg"));
                    exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The photo list for flickr.photos.search or flickr.interestingness.getList, or null. */
    private byte[] answer(Map<String, String> query) throws IOException {
        List<String[]> found = new ArrayList<>();
        if ("flickr.photos.search".equals(query.get("method"))) {
            List<String> wanted = Arrays.asList(query.get("tags").toLowerCase().split(","));
            for (String[] photo : catalog) {
                if (Arrays.asList(photo[4].toLowerCase().split(" ")).containsAll(wanted)) {
                    found.add(photo);
                }
            }
        } else if ("flickr.interestingness.getList".equals(query.get("method"))) {
            int perPage = Integer.parseInt(query.get("per_page"));
            found.addAll(catalog.subList(0, Math.min(perPage, catalog.size())));
        } else {
            // An unknown method gets a 404 in this stub, whereas Flickr answers with a stat="fail"
            // error document.
            return null;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<rsp stat=\"ok\">\n");
        xml.append("<photos page=\"1\" pages=\"1\" perpage=\"").append(found.size())
                .append("\" total=\"").append(found.size()).append("\">\n");
        for (String[] photo : found) {
            xml.append("\t<photo id=\"").append(photo[0]).append("\" secret=\"").append(photo[1])
                    .append("\" server=\"").append(photo[2]).append("\" title=\"").append(escape(photo[3]))
                    .append("\" />\n");
        }
        xml.append("</photos>\n</rsp>\n");
        return xml.toString().getBytes("UTF-8");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parameters(String query) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                    URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return parameters;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
