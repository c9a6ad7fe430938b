/*
 * Stand-in for the vendor's download server (http://www.scada-vendor.example/downloads/),
 * which can't be reached from here. It serves the files of a folder by the request's path,
 * 404 for a missing file. Proxy-form requests (GET http://host/path) are answered too, so the
 * application reaches it through http_proxy=http://127.0.0.1:PORT.
 *
 * Run: java stubs/FileServer.java PORT FOLDER   (e.g. java stubs/FileServer.java 8765 stubs)
 */
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileServer {

    public static void main(String[] args) throws Exception {
        File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }
}
