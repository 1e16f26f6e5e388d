/*
 * Stand-in for the app's backend server: a small HTTP server on 127.0.0.1 that keeps its data in
 * memory and answers the calls of ApiService. Runs and tests point AppConstants.baseUrl at it.
 */
package com.evsaria.aspm.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendStandIn {

    private final Gson gson = new Gson();
    private HttpServer server;

    /** The ad settings answered to GET ad; the keys are the server's JSON names. */
    public final Map<String, String> adSettings = new LinkedHashMap<>();
    /** The app list answered to POST ads: app and adCode of each entry. */
    public final List<Map<String, String>> adList = new ArrayList<>();
    /** The apps answered to GET apps: id, appname, image and link of each entry. */
    public final List<Map<String, String>> appList = new ArrayList<>();
    /** Every request received, as "METHOD path". */
    public final List<String> requests = new ArrayList<>();

    public BackendStandIn() {
        adSettings.put("id", "1");
        adSettings.put("privacy_and_terms", "http://127.0.0.1/terms");
        adSettings.put("recycle_ad", "3");
        adSettings.put("reward_ad", "1");
        adSettings.put("artUrl", "http://127.0.0.1/art");
        adSettings.put("uploadParam", "fileToUpload");
        adSettings.put("file_link", "file_link");
        adSettings.put("output", "output");
        Map<String, String> app = new LinkedHashMap<>();
        app.put("id", "1");
        app.put("app", "Suit Photo Editor");
        app.put("adCode", "1");
        adList.add(app);
        for (String[] entry : new String[][]{{"1", "Photo Frames"}, {"2", "Face Blender"}}) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", entry[0]);
            item.put("appname", entry[1]);
            item.put("image", "http://127.0.0.1/apps/" + entry[0] + ".png");
            item.put("link", "https://play.google.com/store/apps/details?id=com.example.app" + entry[0]);
            appList.add(item);
        }
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL to put in AppConstants.baseUrl. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null)
            server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + path);
        }
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        Object answer;
        synchronized (this) {
            answer = answer(path, exchange.getRequestHeaders().getFirst("signature"), form);
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON answer to one call, or null for an unknown path. */
    protected Object answer(String path, String signature, Map<String, String> form) {
        if (signature == null || signature.isEmpty())
            return status("0", "Invalid request");
        switch (path) {
            case "/ad": {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("ResponseCode", "1");
                answer.put("Ads", adSettings);
                return answer;
            }
            case "/ads": {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("GetAdData", adList);
                return answer;
            }
            case "/apps": {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("Man Suit Photo Editor Back", appList);
                return answer;
            }
            default:
                return null;
        }
    }

    protected static Map<String, Object> status(String code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ResponseCode", code);
        answer.put("ResponseMsg", message);
        return answer;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.isEmpty())
            return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
