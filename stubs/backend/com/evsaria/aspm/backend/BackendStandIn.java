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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serves an in-memory imitation of the backend over HTTP on 127.0.0.1. start binds a free port and
 * records the base URL, which upload later puts into the file links it answers, so start must run
 * before any upload. handle logs each request, parses the URL-encoded body into a form, and, while
 * holding the instance lock, lets answer choose a reply by path. A byte array goes out as a PNG,
 * anything else as Gson JSON, and a null answer gives a 404. Apart from /upload and /output/, a
 * call without a signature header gets ResponseCode 0. The public collections let tests seed and
 * inspect the stored data, and addPost takes the same lock as the handler. The feeds page through
 * posts newest first, pageSize entries per page.
 */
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
    /** Signed-in users in UserData's JSON names (uid, social_id, full_name, ...). */
    public final List<Map<String, String>> users = new ArrayList<>();
    /** Posts in Post's JSON names, oldest first; the feeds answer them newest first. */
    public final List<Map<String, Object>> posts = new ArrayList<>();
    /** Likes, each "post_id/user_id". */
    public final Set<String> likes = new HashSet<>();
    /** The form of each report received. */
    public final List<Map<String, String>> reports = new ArrayList<>();
    /** Uploaded images by file name, served under /output/. */
    public final Map<String, byte[]> files = new HashMap<>();
    public int pageSize = 10;
    private String baseUrl;
    private int lastPostId;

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
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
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
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()), path.equals("/upload"));
        Object answer;
        synchronized (this) {
            answer = answer(path, exchange.getRequestHeaders().getFirst("signature"), form);
        }
        boolean file = answer instanceof byte[];
        byte[] body = file ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file ? "image/png" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON answer to one call, or null for an unknown path. */
    protected Object answer(String path, String signature, Map<String, String> form) {
        // HttpPoster's upload carries no signature header, and images are plain downloads.
        if (path.equals("/upload"))
            return upload(form);
        if (path.startsWith("/output/"))
            return files.get(path.substring("/output/".length()));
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
            case "/users": {
                Map<String, String> user = null;
                for (Map<String, String> known : users)
                    if (known.get("social_id").equals(form.get("social_id")))
                        user = known;
                if (user == null) {
                    user = new LinkedHashMap<>();
                    user.put("uid", String.valueOf(users.size() + 1));
                    user.put("social_id", form.get("social_id"));
                    user.put("full_name", form.get("full_name"));
                    user.put("login_type", form.get("login_type"));
                    user.put("status", "1");
                    users.add(user);
                }
                Map<String, Object> answer = status("1", "Welcome");
                answer.put("UserData", user);
                return answer;
            }
            case "/posts":
            case "/posts/user": {
                List<Map<String, Object>> page = new ArrayList<>();
                int skip = (Integer.parseInt(form.getOrDefault("page", "1")) - 1) * pageSize;
                for (int i = posts.size() - 1; i >= 0 && page.size() < pageSize; i--) {
                    Map<String, Object> post = posts.get(i);
                    if (path.equals("/posts/user") && !post.get("user_id").equals(form.get("user_id")))
                        continue;
                    if (skip-- > 0)
                        continue;
                    Map<String, Object> shown = new LinkedHashMap<>(post);
                    shown.put("post_like_count", String.valueOf(likeCount(post.get("post_id"))));
                    shown.put("liked", likes.contains(post.get("post_id") + "/" + form.get("user_id")) ? 1 : 0);
                    page.add(shown);
                }
                Map<String, Object> answer = status("1", "Posts");
                answer.put("Post", page);
                return answer;
            }
            case "/likes": {
                if (user(form.get("user_id"), form.get("social_id")) == null || post(form.get("post_id")) == null)
                    return status("0", "Invalid request");
                String like = form.get("post_id") + "/" + form.get("user_id");
                boolean liked = likes.add(like);
                if (!liked)
                    likes.remove(like);
                return status(liked ? "1" : "2", (liked ? "Liked-" : "Unliked-") + likeCount(form.get("post_id")));
            }
            case "/posts/delete": {
                Map<String, Object> post = post(form.get("post_id"));
                if (user(form.get("user_id"), form.get("social_id")) == null || post == null
                        || !post.get("user_id").equals(form.get("user_id")))
                    return status("0", "You can delete only your own post");
                posts.remove(post);
                likes.removeIf(like -> like.startsWith(post.get("post_id") + "/"));
                return status("1", "Your post was deleted");
            }
            case "/reports":
                reports.add(form);
                return status("1", "Thank you, the post was reported");
            default:
                return null;
        }
    }

    /** Adds a post by the given user and returns it. */
    public synchronized Map<String, Object> addPost(String userId, String fullName, String image, String appName) {
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("post_id", String.valueOf(++lastPostId));
        post.put("post_image", image);
        post.put("post_description", "");
        post.put("user_id", userId);
        post.put("full_name", fullName);
        post.put("app_name", appName);
        post.put("image_app_url", "https://play.google.com/store/apps/details?id=com.evsaria.aspm");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        post.put("created_date", now);
        post.put("post_date", now);
        posts.add(post);
        return post;
    }

    /** Stores the Base64 image of the upload form as a new post of its user and answers its link. */
    private Object upload(Map<String, String> form) {
        Map<String, String> user = user(form.get("user_id"), form.get("social_id"));
        String data = form.get(adSettings.get("uploadParam"));
        if (user == null || data == null)
            return status("0", "Invalid request");
        String name = "post-" + (lastPostId + 1) + ".png";
        files.put(name, Base64.getDecoder().decode(data));
        addPost(user.get("uid"), user.get("full_name"), name, form.get("appName"));
        Map<String, Object> answer = status("1", "Uploaded");
        answer.put(adSettings.get("file_link"), baseUrl + "output/" + name);
        return answer;
    }

    private Map<String, String> user(String uid, String socialId) {
        for (Map<String, String> user : users)
            if (user.get("uid").equals(uid) && user.get("social_id").equals(socialId))
                return user;
        return null;
    }

    private Map<String, Object> post(String postId) {
        for (Map<String, Object> post : posts)
            if (post.get("post_id").equals(postId))
                return post;
        return null;
    }

    private int likeCount(Object postId) {
        int count = 0;
        for (String like : likes)
            if (like.startsWith(postId + "/"))
                count++;
        return count;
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

    /** With unescape, undoes HttpPoster's backslash before quotes, as the server does. */
    private static Map<String, String> parseForm(byte[] body, boolean unescape) {
        Map<String, String> form = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.isEmpty())
            return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        unescape ? value.replace("\\\"", "\"").replace("\\'", "'") : value);
            }
        }
        return form;
    }
}
