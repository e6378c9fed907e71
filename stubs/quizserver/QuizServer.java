// Stand-in for the quiz server: a small HTTP server on a local port that serves the quiz data of
// a JSON file in the form App reads (what changed since the sync time the app sends) and a
// placeholder image, photo.png beside the data file, for each photo that the data names.
package quizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class QuizServer {

    /**
     * Starts serving the data file on 127.0.0.1 at the port (0 picks a free one).
     */
    public static HttpServer start(final File dataFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/api/quiz_data")) {
                    String query = exchange.getRequestURI().getQuery();
                    long since = Long.parseLong(query.substring(query.indexOf('=') + 1));
                    // The file is the unit of change: all of it when it changed after the sync.
                    if (dataFile.lastModified() <= since) {
                        for (String name : new String[]{"categories", "question_sets", "questions", "answers"}) {
                            data.put(name, new JSONArray());
                        }
                    }
                    data.put("timestamp", System.currentTimeMillis());
                    send(exchange, 200, data.toString().getBytes(StandardCharsets.UTF_8));
                } else if (namesPhoto(data, path.substring(1))) {
                    send(exchange, 200, Files.readAllBytes(new File(dataFile.getParentFile(), "photo.png").toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    protected static boolean namesPhoto(JSONObject data, String photoId) throws Exception {
        for (String name : new String[]{"question_sets", "questions"}) {
            JSONArray items = data.getJSONArray(name);
            for (int i = 0; i < items.length(); i++) {
                if (photoId.equals(items.getJSONObject(i).getString("photo_id"))) {
                    return true;
                }
            }
        }
        JSONObject randomQuizPhotoIds = data.getJSONObject("random_quiz_photo_ids");
        for (String size : new String[]{"05", "10", "20"}) {
            if (photoId.equals(randomQuizPhotoIds.getString(size))) {
                return true;
            }
        }
        return false;
    }

    protected static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * Arguments: the data file, then the port (8080 when left out).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        start(new File(args[0]), port);
        System.out.println("Quiz server at http://127.0.0.1:" + port + "/");
    }
}
