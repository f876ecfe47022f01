// Stand-in for the app's content server (G.baseUrl), which serves the recitation and translation
// mp3 files as GET <baseUrl><file>.mp3. It listens on 127.0.0.1 at an ephemeral port and answers
// every file name of the sample database (doa.d_file*, doa.d_translate_file) with one of the two
// small sample mp3 files in stubs/content; any other name gets 404. Runs and tests start it and
// set G.baseUrl to baseUrl().
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class ContentServer {
    // file names (without ".mp3") the sample database names; "_tr" names are translations
    static final List<String> NAMES = Arrays.asList("d1_m1", "d1_m2", "d1_m3", "d1_tr", "d2_m1", "d2_m2",
            "d2_tr", "d3_m3", "d3_tr", "d10_m1", "d10_tr", "d11_m2", "d11_tr", "d12_m3", "d12_tr");

    private final HttpServer http;
    private final File content;

    // content: the folder holding recitation.mp3 and translation.mp3 (stubs/content)
    public ContentServer(File content) throws IOException {
        this.content = content;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            String name = path.endsWith(".mp3") ? path.substring(0, path.length() - 4) : "";
            if (!NAMES.contains(name)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(new File(this.content,
                    name.endsWith("_tr") ? "translation.mp3" : "recitation.mp3").toPath());
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    // Started on stubs/content under the working directory (the project root in Maven runs).
    public static ContentServer start() throws IOException {
        return new ContentServer(new File("stubs/content"));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }
}
