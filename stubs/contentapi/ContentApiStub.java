/*
 * Stand-in for the news content API that ArticleUtils.articleUrl names, which no machine here
 * reaches. It is not that API: it serves, on loopback only, the page that QueryUtils reads from a
 * JSON data file of articles (read again on each request), and the thumbnails as solid-colour PNGs.
 * Data file entries: tag (the section path, e.g. "science/space"), sectionName, webTitle,
 * webPublicationDate, webUrl, trailText (left out of the page when missing) and colour (the
 * thumbnail's, "#rrggbb").
 */
package contentapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ContentApiStub {
    private final Path dataFile;
    private final HttpServer server;

    /** Port 0 takes a free one. */
    public ContentApiStub(Path dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The page address for a section path, as the app asks for it. */
    public String pageUrl(String section) {
        return address() + "/" + section
                + "?api-key=test&show-fields=thumbnail,trailText&page-size=20";
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = null;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            JSONArray data = new JSONArray(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
            if (path.matches("thumbnails/\\d+\\.png")) {
                int index = Integer.parseInt(path.substring(11, path.length() - 4));
                if (index < data.length()) {
                    body = thumbnail(Color.decode(data.getJSONObject(index).getString("colour")));
                    type = "image/png";
                }
            } else {
                body = page(exchange, path, data);
            }
        } catch (Exception e) {
            // A malformed data file or request leaves body null: answered 404.
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The section's articles newest first, at most page-size (10 by default); null if it has none. */
    private byte[] page(HttpExchange exchange, String section, JSONArray data) throws Exception {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        List<String> fields = Arrays.asList(query.getOrDefault("show-fields", "").split(","));
        int pageSize = Integer.parseInt(query.getOrDefault("page-size", "10"));

        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject article = data.getJSONObject(i);
            if (section.equals(article.getString("tag"))) {
                JSONObject result = new JSONObject()
                        .put("sectionName", article.getString("sectionName"))
                        .put("webPublicationDate", article.getString("webPublicationDate"))
                        .put("webTitle", article.getString("webTitle"))
                        .put("webUrl", article.getString("webUrl"));
                JSONObject shown = new JSONObject();
                if (fields.contains("trailText") && article.has("trailText")) {
                    shown.put("trailText", article.getString("trailText"));
                }
                if (fields.contains("thumbnail")) {
                    shown.put("thumbnail", address() + "/thumbnails/" + i + ".png");
                }
                if (shown.length() > 0) {
                    result.put("fields", shown);
                }
                found.add(result);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        // The API's date strings sort as text.
        found.sort((a, b) -> b.optString("webPublicationDate").compareTo(a.optString("webPublicationDate")));
        JSONArray results = new JSONArray();
        for (JSONObject result : found.subList(0, Math.min(pageSize, found.size()))) {
            results.put(result);
        }
        JSONObject response = new JSONObject().put("status", "ok").put("total", found.size())
                .put("pageSize", pageSize).put("results", results);
        return new JSONObject().put("response", response).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] thumbnail(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
