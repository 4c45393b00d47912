/*
 * Stand-in for the app's API server (the real server is not rebuilt).
 * JDK only, so it runs with Java's single-file launcher:
 *     java stubs/server/java/server/ApiServer.java 8089 stubs/server/data
 * and tests start it in-process with ApiServer.start(port, dataDir) (stop it with server.stop(0)).
 *
 * Data folder: init.json (the whole /init body, served as it is) and categories/<folder>/<image>.png.
 * Categories are the folders under categories/ sorted by name; a category's id (catid, cateid) is its
 * 1-based index in that order. Pages are 1-based (the app asks for page 1 first), PAGE_SIZE items each.
 * A thumb is "<folder>/<image>" under /thumbs/, a file is "<folder>/<image>.zip" under /files/: a zip
 * made on request holding just that image. The query's "data" (device parameters) is not read.
 * It listens on the loopback address only.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer {
    private static final int PAGE_SIZE = 20;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("API server stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        File categories = new File(dataDir, "categories").getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, dataDir, categories);
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", ("Bad request: " + e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File dataDir, File categories) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File image;
        if (path.equals("/init")) {
            send(exchange, 200, "application/json", Files.readAllBytes(new File(dataDir, "init.json").toPath()));
        } else if (path.equals("/items")) {
            send(exchange, 200, "application/json", items(exchange, categories).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/thumbs/") && (image = image(categories, path.substring(8))) != null) {
            send(exchange, 200, URLConnection.guessContentTypeFromName(image.getName()), Files.readAllBytes(image.toPath()));
        } else if (path.startsWith("/files/") && path.endsWith(".zip")
                && (image = image(categories, path.substring(7, path.length() - 4))) != null) {
            send(exchange, 200, "application/zip", zip(image));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** With cateid 0 one type-1 item per category (its first image as thumb), else one type-0 item per image. */
    private static String items(HttpExchange exchange, File categories) {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int categoryId = Integer.parseInt(query.getOrDefault("cateid", "0"));
        File[] folders = sorted(categories.listFiles(File::isDirectory));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < folders.length; i++) {
            File[] images = sorted(folders[i].listFiles(ApiServer::isImage));
            if (categoryId == 0 && images.length > 0) {
                items.add(item(i + 1, folders[i].getName(), images[0], 1));
            } else if (categoryId == i + 1) {
                for (File image : images) {
                    items.add(item(i + 1, image.getName().replaceFirst("\\.[^.]*$", ""), image, 0));
                }
            }
        }
        int from = Math.min(Math.max(page - 1, 0) * PAGE_SIZE, items.size());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        return "{\"data\": {\"page\": " + page + ", \"cateid\": " + categoryId
                + ", \"thumburl\": " + quote(base + "/thumbs/") + ", \"fileurl\": " + quote(base + "/files/")
                + ", \"items\": [" + String.join(", ", items.subList(from, Math.min(from + PAGE_SIZE, items.size())))
                + "]}}";
    }

    private static String item(int categoryId, String title, File image, int type) {
        String path = image.getParentFile().getName() + "/" + image.getName();
        return "{\"catid\": " + categoryId + ", \"title\": " + quote(title) + ", \"thumb\": " + quote(path)
                + ", \"file\": " + quote(path + ".zip") + ", \"type\": " + type + ", \"credit\": \"Placeholder\"}";
    }

    /** The category image at that relative path, or null: nothing outside categories/<folder>/ is served. */
    private static File image(File categories, String relative) throws IOException {
        File file = new File(categories, relative).getCanonicalFile();
        File folder = file.getParentFile();
        return folder != null && categories.equals(folder.getParentFile()) && isImage(file) ? file : null;
    }

    private static boolean isImage(File file) {
        String name = file.getName().toLowerCase();
        return file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"));
    }

    private static byte[] zip(File image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(image.getName()));
            Files.copy(image.toPath(), zip);
        }
        return bytes.toByteArray();
    }

    private static File[] sorted(File[] files) {
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
