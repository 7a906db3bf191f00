package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * Stands in for the school server, which is not part of this project: a small HTTP server on
 * 127.0.0.1 that answers the app's API over in-memory data loaded from a seed file, so that the app
 * can run against something real. Nothing is saved; a restart starts again from the seed.
 *
 * <p>Usage: {@code SchoolServer PORT [SEED_FILE]} (default seed: stubs/server/seed.json). API calls
 * are POST /api/&lt;method&gt; with a JSON body and a JSON reply (see {@link School}); every method
 * but ShowNotices and getAudioUrl needs the seed's token in the "Authorization" header, else the
 * reply is HTTP 401. GET /UploadedPdf/, /WorkImages/, /NoticeImages/ and /Pics/ serve the files of
 * the "files" folder next to the seed file. Requests are handled one at a time.
 */
public final class SchoolServer {

    private static final List<String> FILE_FOLDERS = Arrays.asList("UploadedPdf", "WorkImages", "NoticeImages", "Pics");
    /** The calls the app sends without a token. */
    private static final List<String> OPEN_METHODS = Arrays.asList("ShowNotices", "getAudioUrl");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final School school;
    private final Path files;

    private SchoolServer(School school, Path files) {
        this.school = school;
        this.files = files;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: SchoolServer PORT [SEED_FILE]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json").toAbsolutePath();
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        SchoolServer server = new SchoolServer(new School(JsonParser.parseString(text).getAsJsonObject()),
                seed.getParent().resolve("files").normalize());

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", server::api);
        for (String folder : FILE_FOLDERS) {
            http.createContext("/" + folder + "/", server::file);
        }
        http.start();
        System.out.println("School server stand-in: http://127.0.0.1:" + port + "/ (seed " + seed + ")");
    }

    /** POST /api/<method>: checks the token, runs the method on the JSON body, sends its reply. */
    private void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        Function<JsonObject, JsonObject> method = school.methods.get(name);
        if (method == null && !name.equals("getAudioUrl")) {
            sendJson(exchange, 404, School.fail("No such method: " + name));
        } else if (!exchange.getRequestMethod().equals("POST")) {
            sendJson(exchange, 405, School.fail("Use POST."));
        } else if (!OPEN_METHODS.contains(name)
                && !school.token().equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            sendJson(exchange, 401, School.fail("Not signed in: the token is missing or wrong."));
        } else {
            JsonObject body;
            try (InputStream in = exchange.getRequestBody()) {
                body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                sendJson(exchange, 400, School.fail("The body is not a JSON object."));
                return;
            }
            try {
                if (method == null) {
                    sendAudioUrl(exchange, body);
                } else {
                    sendJson(exchange, 200, method.apply(body));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                sendJson(exchange, 500, School.fail("Server error: " + e));
            }
        }
    }

    /**
     * getAudioUrl: the URL, in "Message", of the named audio file (FileName) of the school
     * (SchoolCode), looked up in the works' and notices' folders; HTTP 404 when there is none.
     */
    private void sendAudioUrl(HttpExchange exchange, JsonObject body) throws IOException {
        String name = School.str(body, "FileName");
        for (String folder : Arrays.asList("WorkImages", "NoticeImages")) {
            String path = folder + "/" + School.str(body, "SchoolCode") + "/" + name;
            if (!name.isEmpty() && servable(files.resolve(path))) {
                JsonObject reply = School.ok();
                reply.addProperty("Message", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + path);
                sendJson(exchange, 200, reply);
                return;
            }
        }
        sendJson(exchange, 404, School.fail("No such file: " + name));
    }

    /** GET of a file under one of the served folders. */
    private void file(HttpExchange exchange) throws IOException {
        Path path = files.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!exchange.getRequestMethod().equals("GET") || !servable(path)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(path.getFileName().toString()), Files.readAllBytes(path));
    }

    private boolean servable(Path path) {
        Path normal = path.normalize();
        return normal.startsWith(files) && Files.isRegularFile(normal);
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "pdf":
                return "application/pdf";
            case "m4a":
                return "audio/mp4";
            default:
                return "application/octet-stream";
        }
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
