/*
 * Stand-in for the store servers the app fetches from, which cannot be reached here: the catalog
 * (launcher-api.example), the notice list and the update check (api-server.example), the game check
 * (service-gamehome.game-mode.net), over HTTPS on 127.0.0.1:443, and the catalog's images over
 * plain http on 127.0.0.1:80 and over HTTPS. It answers from the files in stubs/server/data. The
 * JVM under test reaches it through -Djdk.net.hosts.file=stubs/server/hosts and trusts its key
 * (target/stub.p12, made by the build with keytool) through -Djavax.net.ssl.trustStore.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreServer {

    public static final String KEYSTORE = System.getProperty("standin.keystore", "target/stub.p12");
    public static final char[] PASSWORD = "standin".toCharArray();
    private static final Path DATA = Paths.get(System.getProperty("standin.data", "stubs/server/data"));

    private static HttpsServer https;
    private static HttpServer http;
    /** Robolectric gives each sandbox its own copy of this class; the one running the servers leaves its stop here. */
    private static final String RUNNING = "standin.StoreServer.stop";

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in store servers on https://127.0.0.1:443 and http://127.0.0.1:80, data in " + DATA);
    }

    /**
     * Starts both servers unless they already run. A port already bound counts as running, such as
     * a server started by hand or by another test class of this JVM.
     */
    public static synchronized void start() throws Exception {
        if (https != null) {
            return;
        }
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpHandler images = exchange -> {
            Path image = DATA.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            send(exchange, Files.isRegularFile(image) ? Files.readAllBytes(image) : null, "image/png");
        };
        https.createContext("/images/", images);
        https.createContext("/gamepad/intro", file("catalog.json"));
        https.createContext("/icaros/gamepad/notice/list", file("notices.json"));
        https.createContext("/icaros/gamepad/game", StoreServer::gameCheck);
        https.createContext("/icaros/gamepad/update/check", StoreServer::updateCheck);
        https.start();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/images/", images);
        http.start();
        System.getProperties().put(RUNNING, (Runnable) StoreServer::stopHere);
    }

    /** Stops both servers at once, whichever copy of this class started them; start() starts them again. */
    public static void stop() {
        Runnable running = (Runnable) System.getProperties().remove(RUNNING);
        if (running != null) {
            running.run();
        }
    }

    private static synchronized void stopHere() {
        https.stop(0);
        http.stop(0);
        https = null;
        http = null;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static HttpHandler file(String name) {
        return exchange -> send(exchange, Files.readAllBytes(DATA.resolve(name)), "application/json");
    }

    /** JsonGameData: game "Y" when the package "pn" is one of the catalog's games. */
    private static void gameCheck(HttpExchange exchange) throws IOException {
        String pn = query(exchange, "pn");
        String game = find(read("catalog.json"), "pkg_name", pn) ? "Y" : "N";
        String json = "{\"method\":\"GET\",\"func\":\"game\",\"description\":\"\",\"result_code\":\"000\",\"data\":{\"items\":"
                + "[{\"gamepad\":\"" + game + "\",\"game\":\"" + game + "\",\"pkg_name\":\"" + pn + "\",\"record\":\"\"}]}}";
        send(exchange, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** JsonUpdateData of the app "appId" from update.json; 404 for an app it does not know. */
    private static void updateCheck(HttpExchange exchange) throws IOException {
        String update = read("update.json");
        boolean known = find(update, "appId", query(exchange, "appId"));
        send(exchange, known ? update.getBytes(StandardCharsets.UTF_8) : null, "application/json");
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    /** Whether the JSON text has "key":"value" anywhere. */
    private static boolean find(String json, String key, String value) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        while (matcher.find()) {
            if (matcher.group(1).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    /** Sends the body with 200, or 404 when it is null. */
    private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
