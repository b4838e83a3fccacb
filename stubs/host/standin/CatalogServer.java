// Stand-in for the iTunes search API and the Last.fm album API (neither can be reached here): one
// small HTTP server on 127.0.0.1 that answers from stubs/catalog/catalog.json by matching the
// query, and serves the images its answers link to. start() points the app's base URL settings
// (the system properties itunes.base_url and lastfm.base_url) at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CatalogServer {

    private static final File FOLDER = new File("stubs/catalog");
    private static HttpServer server;

    /** Starts the server once per JVM and points the app's base URLs at it. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", CatalogServer::handle);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("itunes.base_url", base);
        System.setProperty("lastfm.base_url", base + "2.0/");
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        byte[] body;
        String type = "application/json";
        int status = 200;
        try {
            JSONArray albums = new JSONObject(new String(Files.readAllBytes(
                    new File(FOLDER, "catalog.json").toPath()), StandardCharsets.UTF_8)).getJSONArray("albums");
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            if (path.equals("/search")) {
                body = itunesSearch(albums, query, base).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/2.0/")) {
                body = lastFm(albums, query, base).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/")) {
                // /images/<file>/<size name>: every size is the same picture.
                File image = new File(FOLDER, path.split("/")[2]);
                status = image.isFile() ? 200 : 404;
                body = image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0];
                type = "image/png";
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Tracks whose title, artist and album hold every word of the term. */
    private static JSONObject itunesSearch(JSONArray albums, Map<String, String> query, String base)
            throws JSONException {
        // Only term and limit are read. A track matches when each word is a substring of its
        // title, artist and album text. The real iTunes search also honours parameters such as
        // media, entity and country.
        String[] words = lower(query.getOrDefault("term", "")).split("\\s+");
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        JSONArray results = new JSONArray();
        for (int i = 0; i < albums.length(); i++) {
            JSONObject album = albums.getJSONObject(i);
            JSONArray tracks = album.getJSONArray("tracks");
            for (int j = 0; j < tracks.length() && results.length() < limit; j++) {
                JSONObject track = tracks.getJSONObject(j);
                String text = lower(track.getString("title") + " " + album.getString("artist") + " "
                        + album.getString("name"));
                boolean matches = true;
                for (String word : words) matches &= text.contains(word);
                if (!matches) continue;
                // Results carry only artworkUrl60, whereas real iTunes results also give
                // artworkUrl30 and artworkUrl100.
                results.put(new JSONObject()
                        .put("wrapperType", "track").put("kind", "song")
                        .put("trackName", track.getString("title"))
                        .put("artistName", album.getString("artist"))
                        .put("collectionName", album.getString("name"))
                        .put("primaryGenreName", album.getString("genre"))
                        .put("releaseDate", album.getString("released"))
                        .put("trackNumber", track.getInt("number"))
                        .put("discNumber", track.getInt("disc"))
                        .put("artworkUrl60", base + "images/" + album.getString("image") + "/60x60bb.png"));
            }
        }
        return new JSONObject().put("resultCount", results.length()).put("results", results);
    }

    /** album.getinfo: the album of that name and artist; album.search: albums whose name holds the text. */
    private static JSONObject lastFm(JSONArray albums, Map<String, String> query, String base)
            throws JSONException {
        String method = query.getOrDefault("method", "");
        String name = lower(query.getOrDefault("album", ""));
        // No api_key is read, so requests are answered without one; the real Last.fm API rejects
        // calls that lack a valid key.
        if (method.equals("album.getinfo")) {
            String artist = lower(query.getOrDefault("artist", ""));
            for (int i = 0; i < albums.length(); i++) {
                JSONObject album = albums.getJSONObject(i);
                if (lower(album.getString("name")).equals(name) && lower(album.getString("artist")).equals(artist)) {
                    return new JSONObject().put("album", lastFmAlbum(album, base));
                }
            }
            return new JSONObject().put("error", 6).put("message", "Album not found");
        } else if (method.equals("album.search")) {
            int limit = Integer.parseInt(query.getOrDefault("limit", "30"));
            JSONArray matches = new JSONArray();
            for (int i = 0; i < albums.length() && matches.length() < limit; i++) {
                if (lower(albums.getJSONObject(i).getString("name")).contains(name)) {
                    matches.put(lastFmAlbum(albums.getJSONObject(i), base));
                }
            }
            return new JSONObject().put("results", new JSONObject()
                    .put("albummatches", new JSONObject().put("album", matches)));
        }
        return new JSONObject().put("error", 3).put("message", "Invalid method");
    }

    private static JSONObject lastFmAlbum(JSONObject album, String base) throws JSONException {
        JSONArray images = new JSONArray();
        for (String size : new String[]{"small", "medium", "large", "extralarge", "mega"}) {
            images.put(new JSONObject().put("size", size)
                    .put("#text", base + "images/" + album.getString("image") + "/" + size + ".png"));
        }
        // Albums carry only name, artist and image here; the real album.getinfo answer also has
        // fields such as url and tracks.
        return new JSONObject().put("name", album.getString("name"))
                .put("artist", album.getString("artist")).put("image", images);
    }

    private static Map<String, String> parse(String rawQuery) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String lower(String text) {
        return text.toLowerCase(Locale.ROOT).trim();
    }
}
