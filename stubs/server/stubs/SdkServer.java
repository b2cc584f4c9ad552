/*
 * Stand-in: the embedded SDK's server (https://sdk.example/, the base URL in the app manifest's
 * meta-data), not the real service. It serves the in-app configuration (GET /inapp/configuration)
 * and messages (GET /inapp/messages) that a test or a run gives it, answers 404 while none is
 * given, accepts a shown message's report (POST /inapp/messages/{id}/evicted) and records every
 * request as "METHOD /path?query".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SdkServer {
    private static final SdkServer INSTANCE = new SdkServer();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String configuration;
    private volatile String messages;

    private SdkServer() {
    }

    /** Routes sdk.example to the stand-in and clears what an earlier test gave or recorded. */
    public static SdkServer start() {
        StubServer.start().route("sdk.example", INSTANCE::handle);
        INSTANCE.configuration = null;
        INSTANCE.messages = null;
        INSTANCE.requests.clear();
        return INSTANCE;
    }

    /** The JSON answered to GET /inapp/configuration. */
    public SdkServer setConfiguration(String json) {
        configuration = json;
        return this;
    }

    /** The JSON answered to GET /inapp/messages. */
    public SdkServer setMessages(String json) {
        messages = json;
        return this;
    }

    /** The requests received so far, oldest first. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + exchange.getRequestURI());
        String reply = null;
        if (method.equals("GET") && path.equals("/inapp/configuration")) {
            reply = configuration;
        } else if (method.equals("GET") && path.equals("/inapp/messages")) {
            reply = messages;
        } else if (method.equals("POST") && path.matches("/inapp/messages/[^/]+/evicted")) {
            reply = "{}";
        }
        if (reply == null) {
            StubServer.reply(exchange, 404, "");
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            StubServer.reply(exchange, 200, reply);
        }
    }
}
