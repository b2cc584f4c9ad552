/*
 * Stand-in: the local HTTPS front of the server stand-ins (the tracking gateway and the SDK's server).
 * Not the real backend. It listens on port 443 of the loopback address that stubs/hosts gives every host
 * under .example, with the self-signed certificate the build makes (the JVM's javax.net.ssl.trustStore),
 * and hands each request to the handler routed for its Host header.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static StubServer running;
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private final HttpsServer server;

    private StubServer() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore", "target/stubs-tls.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "silvercloud").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        // SunJSSE by name: the default provider inside Robolectric's sandbox resets the connection.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS classes build their table of curves on first use through the first security
        // provider; inside Robolectric's sandbox that is Conscrypt, which rejects some of the curves and
        // leaves the server unable to answer a handshake. Build the table once with Conscrypt set aside.
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) {
                Security.removeProvider("Conscrypt");
                try {
                    tls.createSSLEngine();
                } finally {
                    Security.insertProviderAt(providers[i], i + 1);
                }
            }
        }
        // The loopback address the hosts file (jdk.net.hosts.file) gives the stand-ins' hosts.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("gateway.tracker.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::dispatch);
        server.start();
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return running;
    }

    /** Requests whose Host header (without a port) is {@code host} go to {@code handler}. */
    public void route(String host, HttpHandler handler) {
        routes.put(host, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        HttpHandler handler = routes.get(host);
        try {
            if (handler != null) {
                handler.handle(exchange);
            } else {
                reply(exchange, 404, "no stand-in for " + host);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Writes a whole reply. */
    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }

    /** Reads a whole request body. */
    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }
}
