// Stand-in for the Dropbox API server (api.dropboxapi.com and content.dropboxapi.com), which can't be had here:
// serves the two endpoints the app calls, POST /2/files/list_folder and POST /2/files/download, over plain HTTP on
// 127.0.0.1 from a local folder (the folder is the Dropbox root; names are matched ignoring case, as Dropbox does).
// requestConfig() gives a DbxRequestConfig whose HttpRequestor (the SDK's own seam) sends the SDK's requests here.
package dropboxapi;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.Comparator;

public final class DropboxApiServer implements AutoCloseable {
    private static final JsonFactory JSON = new JsonFactory();
    private final File root;
    private final HttpServer server;

    public DropboxApiServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/2/files/list_folder", exchange -> handle(exchange, false));
        server.createContext("/2/files/download", exchange -> handle(exchange, true));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The SDK always builds https://<dropbox host>/...; this requestor sends those requests to this server. */
    public DbxRequestConfig requestConfig() {
        final String base = baseUrl();
        HttpRequestor requestor = new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
            @Override
            protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
                return super.prepRequest(url.replaceFirst("^https://[^/]+", base), headers, streaming);
            }
        };
        return DbxRequestConfig.newBuilder("pgnviewer-test").withHttpRequestor(requestor).build();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * Unlike the Dropbox API, which takes only POST and answers 401 when no valid bearer token
     * comes in Authorization, this handler never reads the request method or any auth header.
     */
    private void handle(HttpExchange exchange, boolean download) throws IOException {
        try {
            String arg = download ? exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")
                    : new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            File file = find(pathOf(arg));
            // A folder given to download, or a file given to list_folder, gets path/not_found
            // here, whereas Dropbox answers with path/not_file or path/not_folder.
            if (file == null || download == file.isDirectory()) {
                send(exchange, 409, "application/json",
                        "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}".getBytes("UTF-8"));
            } else if (download) {
                exchange.getResponseHeaders().add("Dropbox-API-Result", metadata(file));
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                File[] children = file.listFiles();
                Arrays.sort(children, Comparator.comparing(File::getName));
                StringBuilder json = new StringBuilder("{\"entries\":[");
                for (File child : children)
                    json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append(metadata(child));
                // Every listing goes out whole with a fixed cursor and has_more false, whereas
                // Dropbox splits long listings into pages fetched through list_folder/continue, an
                // endpoint this server does not serve.
                json.append("],\"cursor\":\"c\",\"has_more\":false}");
                send(exchange, 200, "application/json", json.toString().getBytes("UTF-8"));
            }
        } finally {
            exchange.close();
        }
    }

    private static String pathOf(String arg) throws IOException {
        try (JsonParser parser = JSON.createParser(arg)) {
            while (parser.nextToken() != null)
                if (parser.currentToken() == JsonToken.FIELD_NAME && parser.getCurrentName().equals("path")) {
                    parser.nextToken();
                    return parser.getText();
                }
        }
        return "";
    }

    /** "" and "/" are the root; each further name is matched ignoring case. */
    private File find(String path) {
        File file = root;
        for (String name : path.split("/")) {
            if (name.isEmpty())
                continue;
            File[] children = file.listFiles();
            file = null;
            for (File child : children == null ? new File[0] : children)
                if (child.getName().equalsIgnoreCase(name))
                    file = child;
            if (file == null)
                return null;
        }
        return file;
    }

    private String metadata(File file) throws IOException {
        String display = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        display = "/" + display;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (JsonGenerator json = JSON.createGenerator(out)) {
            json.enable(JsonGenerator.Feature.ESCAPE_NON_ASCII); // it also goes in an HTTP header
            json.writeStartObject();
            json.writeStringField(".tag", file.isDirectory() ? "folder" : "file");
            json.writeStringField("name", file.getName());
            json.writeStringField("id", "id:" + Integer.toHexString(display.toLowerCase().hashCode()));
            json.writeStringField("path_lower", display.toLowerCase());
            json.writeStringField("path_display", display);
            // File entries carry no content_hash here, although Dropbox includes one in file
            // metadata.
            if (!file.isDirectory()) {
                String modified = Instant.ofEpochSecond(file.lastModified() / 1000).toString();
                json.writeStringField("client_modified", modified);
                json.writeStringField("server_modified", modified);
                json.writeStringField("rev", String.format("%016x", file.lastModified()));
                json.writeNumberField("size", file.length());
            }
            json.writeEndObject();
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
