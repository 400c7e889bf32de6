/*
 * Stand-in for the app's content server (categories, templates, stickers and
 * their files), for local runs and tests. Answers are computed from
 * <root>/catalogue.tsv and the files under <root>/files/, where <root> is the
 * system property "contentserver.root" (default "stubs/contentserver",
 * relative to the working directory). Uses only the JDK's HTTP server.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class ContentServer {
    private static HttpServer server;
    private static Path root;
    private static int port;
    private static final List<String[]> catalogue = new ArrayList<>();

    public static synchronized void start(int p) {
        if (server != null) return;
        try {
            root = Paths.get(System.getProperty("contentserver.root", "stubs/contentserver"));
            catalogue.clear();
            for (String line : Files.readAllLines(root.resolve("catalogue.tsv"), UTF8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) catalogue.add(line.trim().split("\t"));
            }
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
            s.createContext("/", ContentServer::handle);
            s.start();
            server = s;
            port = s.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ContentServer on http://localhost:" + port + "/");
    }

    private static final java.nio.charset.Charset UTF8 = java.nio.charset.StandardCharsets.UTF_8;

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(readAll(ex.getRequestBody()), UTF8)));
            if (path.equals("/getcategoryapi.php")) {
                StringBuilder sb = new StringBuilder();
                for (String[] r : rows("category"))
                    sb.append(sb.length() > 0 ? "," : "").append("{\"id\":").append(r[1])
                      .append(",\"category_name\":").append(q(r[2])).append('}');
                json(ex, sb.length() > 0, "No categories found", "[" + sb + "]");
            } else if (path.equals("/getframefromcategoryapi.php")) {
                String cat = String.valueOf(form.get("catid")).trim();
                // Ten templates a page, the first page 1.
                int page = Integer.parseInt(form.getOrDefault("page", "1").trim()), n = 0;
                StringBuilder sb = new StringBuilder();
                for (String[] r : rows("template"))
                    if (r[2].equals(cat) && n++ / 10 == page - 1)
                        sb.append(sb.length() > 0 ? "," : "").append("{\"id\":").append(r[1])
                          .append(",\"cat_id\":").append(r[2])
                          .append(",\"thubnail\":").append(q("thumbs/" + r[3] + ".png"))
                          .append(",\"zip\":").append(q("framezip/" + r[3] + ".zip"))
                          .append(",\"is_feature\":").append(r[4]).append('}');
                json(ex, sb.length() > 0, "No templates found", "[" + sb + "]");
            } else if (path.equals("/getstickerapi.php")) {
                StringBuilder sb = new StringBuilder();
                for (String[] r : rows("sticker")) {
                    sb.append(sb.length() > 0 ? "," : "").append(q(r[1])).append(":[");
                    for (int i = 2; i < r.length; i++)
                        sb.append(i > 2 ? "," : "").append(q("http://localhost:" + port + "/stickers/" + r[1] + "/" + r[i]));
                    sb.append(']');
                }
                json(ex, sb.length() > 0, "No stickers found", "{\"arrayListHashMap\":{" + sb + "}}");
            } else if (path.matches("/(thumbs|stickers/[\\w-]+)/[\\w-]+\\.png")) {
                Path f = root.resolve("files" + path);
                if (Files.isRegularFile(f)) send(ex, 200, "image/png", Files.readAllBytes(f));
                else notFound(ex);
            } else if (path.matches("/framezip/[\\w-]+\\.zip")) {
                String name = path.substring(10, path.length() - 4);
                Path dir = root.resolve("files/templates/" + name);
                if (!Files.isDirectory(dir)) { notFound(ex); return; }
                List<Path> files = new ArrayList<>();
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.png")) {
                    for (Path f : ds) files.add(f);
                }
                Collections.sort(files);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (Path f : files) {
                        zip.putNextEntry(new ZipEntry(name + "/" + f.getFileName()));
                        zip.write(Files.readAllBytes(f));
                        zip.closeEntry();
                    }
                }
                send(ex, 200, "application/zip", bytes.toByteArray());
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    private static List<String[]> rows(String kind) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : catalogue) if (r[0].equals(kind)) out.add(r);
        return out;
    }

    private static void json(HttpExchange ex, boolean ok, String failMessage, String data) throws IOException {
        if (!ok) data = data.startsWith("[") ? "[]" : "{}";
        String body = "{\"status\":\"" + (ok ? 1 : 0) + "\",\"message\":" + q(ok ? "Success" : failMessage)
                + ",\"data\":" + data + "}";
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(UTF8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "Not found".getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length); // fixed length => Content-Length header
        ex.getResponseBody().write(body);
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
