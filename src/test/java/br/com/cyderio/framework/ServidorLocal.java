/*
 * Starts a loopback HTTP server on a free port that replies from the respostas map and logs each
 * requested path in caminhos. It then points seven framework.url.* system properties at that
 * server, so framework code reads them only after construction. Tests fill respostas before firing
 * a request, call espera to pump the main looper until a callback lands, and call para at the end.
 */
package br.com.cyderio.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: answers each path with the given body (404 for the others), records the paths asked
 * and points every framework.url.* property at itself.
 */
public class ServidorLocal {

    /**
     * Written on the server's handler thread and read by the test thread, hence the copy-on-write
     * list.
     */
    public final List<String> caminhos = new CopyOnWriteArrayList<>();
    /**
     * Filled by the test before the request that needs it; a path missing here gets 404.
     */
    public final Map<String, String> respostas = new HashMap<>();
    private final HttpServer server;

    public ServidorLocal() throws Exception {
        // Port 0 lets the OS pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath();
            caminhos.add(caminho);
            String corpo = respostas.get(caminho);
            byte[] bytes = (corpo == null ? "" : corpo).getBytes(StandardCharsets.UTF_8);
            // An empty body is sent with length -1, which HttpServer takes as no body at all (0
            // would mean chunked), so a 404 carries nothing.
            troca.sendResponseHeaders(corpo == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            troca.getResponseBody().write(bytes);
            troca.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String p : new String[]{"google", "here.geocoder", "here.reverse", "here.route", "osm", "foursquare", "bing"}) {
            System.setProperty("framework.url." + p, base);
        }
    }

    /** Runs the main looper until the condition holds (Volley delivers there). */
    public static void espera(BooleanSupplier condicao) throws InterruptedException {
        // Gives up without error after 1000 rounds of about 10 ms, so a timeout surfaces as the
        // caller's assertion failing.
        for (int i = 0; i < 1000 && !condicao.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public void para() {
        server.stop(0);
    }
}
