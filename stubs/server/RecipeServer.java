/*
 * Stand-in for the Rice Recipes content server (the app maker's PHP server, which can't be had here).
 * A small HTTP server on a plain ServerSocket that answers the app's GET requests from the data file
 * beside it (recipes.json): lists by category, sub-category, season, tag, region and date, searches,
 * search predictions, fridge matches, paging, recommendations per device id, the finder's ingredients,
 * kitchen stories, notifications, community messages, favourites per e-mail and the recipes users add.
 * The app reaches it as its HTTP proxy (http.proxyHost / http.proxyPort), so it reads the absolute URI
 * of each request and answers by the file name of its path. Any image path answers a small blank PNG.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class RecipeServer {

    /** The port the README, the tests and the start run use. */
    public static final int DEFAULT_PORT = 8765;

    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "recipe-server");
        t.setDaemon(true);
        return t;
    });
    private final JSONObject data;
    private final List<JSONObject> recipes = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, String> favourites = new HashMap<>();
    private final byte[] png;
    private final int pageSize;
    private int nextId = 10001;

    private RecipeServer(int port) throws IOException, JSONException {
        try (InputStream in = RecipeServer.class.getResourceAsStream("recipes.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray list = data.getJSONArray("recipes");
        for (int i = 0; i < list.length(); i++) {
            recipes.add(list.getJSONObject(i));
        }
        JSONArray community = data.getJSONArray("community");
        for (int i = 0; i < community.length(); i++) {
            messages.add(community.getJSONObject(i));
        }
        pageSize = data.getInt("pagesize");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        png = image.toByteArray();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "recipe-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server on the port; it serves until stop() or the end of the JVM. */
    public static RecipeServer start(int port) throws IOException {
        try {
            return new RecipeServer(port);
        } catch (JSONException e) {
            throw new IOException("bad data file", e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Recipe server stand-in on 127.0.0.1:" + port + " (use it as the HTTP proxy)");
        Thread.currentThread().join();
    }

    public void stop() throws IOException {
        socket.close();
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                workers.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String requestLine = readLine(in);
            while (!readLine(in).isEmpty()) {
                // headers are not needed
            }
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            if (first < 0 || last <= first) {
                respond(c.getOutputStream(), 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String uri = requestLine.substring(first + 1, last);
            if (uri.startsWith("http://")) {
                int slash = uri.indexOf('/', 7);
                uri = slash < 0 ? "/" : uri.substring(slash);
            }
            int q = uri.indexOf('?');
            String path = q < 0 ? uri : uri.substring(0, q);
            Map<String, String> params = parseQuery(q < 0 ? "" : uri.substring(q + 1));
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".jpg") || lower.endsWith(".png") || lower.contains("/images/")) {
                respond(c.getOutputStream(), 200, "image/png", png);
                return;
            }
            String body;
            synchronized (this) {
                body = answer(path.substring(path.lastIndexOf('/') + 1), params);
            }
            if (body == null) {
                respond(c.getOutputStream(), 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = body.startsWith("{") ? "application/json" : "text/plain";
                respond(c.getOutputStream(), 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            // the client went away or sent what can't be answered
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                // the search and the tag are form-encoded by the app (URLEncoder: a space is +); other values keep a raw +
                boolean form = key.equals("q") || key.equals("category");
                try {
                    value = URLDecoder.decode(form ? value : value.replace("+", "%2B"), "UTF-8");
                } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                    // keep the raw value
                }
                params.put(key, value);
            }
        }
        return params;
    }

    private String answer(String file, Map<String, String> p) throws JSONException {
        String region = p.getOrDefault("region", "");
        switch (file) {
            case "newcategories3.php":
                return home(p.getOrDefault("userid", ""), region);
            case "newcategories.php":
                return categoryList(p.getOrDefault("appname", ""));
            case "searchprediction.php":
                return predictions(p.getOrDefault("query", ""));
            case "recipegrid.php":
            case "sitemapgrid2.php":
                return page(filter(region, "cat", p.get("category")), p);
            case "seasonalgrid.php":
                return page(filter(region, null, p.get("category")), p);
            case "taggrid.php":
                return page(filter(region, "tags", stripHash(p.get("category"))), p);
            case "newarrivals.php":
                return newArrivals(p.getOrDefault("catname", ""), region);
            case "foodsearch.php":
                return page(search(p.getOrDefault("q", ""), region), p);
            case "fridgeprocess2.php":
                return page(fridge(p.getOrDefault("obj", ""), region), p);
            case "recommendgrid2.php":
                return page(recommend(p.getOrDefault("userid", ""), region), p);
            case "notification.php":
                return page(byIds(data.getJSONArray("notifications")), p);
            case "myrecipes.php":
                return page(byAuthor(p.getOrDefault("email", "")), p);
            case "addrecipe.php":
                return addRecipe(p);
            case "recipefinder.php":
                return finder();
            case "videosgrid.php":
                return stories(p);
            case "community.php":
                return community(p.get("recipeid"), p.getOrDefault("lang", ""));
            case "communitypost.php":
                messages.add(new JSONObject().put("name", p.getOrDefault("name", "")).put("photourl", p.getOrDefault("photourl", ""))
                        .put("email", p.getOrDefault("email", "")).put("msg", p.getOrDefault("msg", ""))
                        .put("recipeid", p.getOrDefault("recipeid", "")).put("recipename", p.getOrDefault("recipename", ""))
                        .put("lang", p.getOrDefault("lang", "")));
                return community(p.get("recipeid"), p.getOrDefault("lang", ""));
            case "favoritesync.php":
                favourites.put(p.getOrDefault("email", ""), p.getOrDefault("recipeids", ""));
                return "synced";
            case "favoriteload.php":
                return favourites.getOrDefault(p.getOrDefault("email", ""), "");
            case "favoritedelete.php":
                favourites.remove(p.getOrDefault("email", ""));
                return "deleted";
            case "favoritesbyid.php":
                return details(p.getOrDefault("id", ""));
            case "ipcountry.php":
                return data.getString("region");
            default:
                return null;
        }
    }

    private static String stripHash(String tag) {
        return tag != null && tag.startsWith("#") ? tag.substring(1) : tag;
    }

    /** Home: the categories, the slider (topdata) and this device's recommended recipes (personaldata). */
    private String home(String userId, String region) throws JSONException {
        JSONObject answer = new JSONObject(list(categoryItems("home")));
        JSONArray top = new JSONArray();
        JSONArray slider = data.getJSONArray("slider");
        for (int i = 0; i < slider.length(); i++) {
            top.put(categoryItem(slider.getJSONObject(i)));
        }
        JSONArray personal = new JSONArray();
        for (JSONObject r : first(recommend(userId, region), 5)) {
            personal.put(new JSONObject().put("source", r.getString("image")).put("qsource", r.getString("id"))
                    .put("lang", r.getString("name")).put("duration", r.getString("time")));
        }
        return answer.put("topdata", top).put("personaldata", personal).toString();
    }

    private String categoryList(String parent) throws JSONException {
        return list(categoryItems(parent));
    }

    private List<JSONObject> categoryItems(String parent) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray children = data.getJSONObject("categories").optJSONArray(parent);
        for (int i = 0; children != null && i < children.length(); i++) {
            items.add(categoryItem(children.getJSONObject(i)));
        }
        return items;
    }

    private static JSONObject categoryItem(JSONObject c) throws JSONException {
        return new JSONObject().put("lang", c.getString("name")).put("qsource", c.getString("key")).put("source", c.getString("image"));
    }

    private String predictions(String prefix) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject r : recipes) {
            if (!prefix.isEmpty() && r.getString("name").toLowerCase(Locale.ROOT).contains(prefix.toLowerCase(Locale.ROOT))) {
                items.add(new JSONObject().put("qsource", r.getString("name")));
            }
        }
        return list(items);
    }

    private boolean inRegion(JSONObject r, String region) {
        JSONArray regions = r.optJSONArray("regions");
        if (region.isEmpty() || regions == null) {
            return true;
        }
        return regions.toString().contains("\"" + region + "\"");
    }

    /** The recipes whose field (or, with field null, any of category, season and tag) holds the key. */
    private List<JSONObject> filter(String region, String field, String key) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        String quoted = "\"" + (key == null ? "" : key.toLowerCase(Locale.ROOT)) + "\"";
        for (JSONObject r : recipes) {
            String labels = field != null ? r.getJSONArray(field).toString()
                    : r.getJSONArray("cat").toString() + r.getJSONArray("season") + r.getJSONArray("tags");
            if (labels.contains(quoted) && inRegion(r, region)) {
                found.add(r);
            }
        }
        return found;
    }

    private String newArrivals(String tag, String region) throws JSONException {
        List<JSONObject> found = tag.equals("newarrivals") ? new ArrayList<>(recipes) : filter(region, "tags", tag);
        found.removeIf(r -> !inRegion(r, region));
        found.sort(Comparator.comparing((JSONObject r) -> r.optString("added")).reversed());
        return list(recipeItems(first(found, 12)));
    }

    private List<JSONObject> search(String query, String region) throws JSONException {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : recipes) {
            String text = (r.getString("name") + " " + r.getJSONArray("ing")).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && text.contains(q) && inRegion(r, region)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Recipes that use any of the chosen ingredients (a|b|), most matches first. */
    private List<JSONObject> fridge(String chosen, String region) throws JSONException {
        final Map<JSONObject, Integer> score = new LinkedHashMap<>();
        for (JSONObject r : recipes) {
            String ingredients = r.getJSONArray("ing").toString().toLowerCase(Locale.ROOT);
            int n = 0;
            for (String ing : chosen.toLowerCase(Locale.ROOT).split("\\|")) {
                if (!ing.trim().isEmpty() && ingredients.contains(ing.trim())) {
                    n++;
                }
            }
            if (n > 0 && inRegion(r, region)) {
                score.put(r, n);
            }
        }
        List<JSONObject> found = new ArrayList<>(score.keySet());
        found.sort((a, b) -> score.get(b) - score.get(a));
        return found;
    }

    /** The same order for the same device: the recipes rotated by the device id. */
    private List<JSONObject> recommend(String userId, String region) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : recipes) {
            if (inRegion(r, region)) {
                found.add(r);
            }
        }
        if (!found.isEmpty()) {
            Collections.rotate(found, Math.floorMod(userId.hashCode(), found.size()));
        }
        return found;
    }

    private List<JSONObject> byIds(JSONArray ids) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject r = recipe(ids.getString(i));
            if (r != null) {
                found.add(r);
            }
        }
        return found;
    }

    private List<JSONObject> byAuthor(String email) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : recipes) {
            if (!email.isEmpty() && email.equals(r.optString("email"))) {
                found.add(0, r);
            }
        }
        return found;
    }

    private JSONObject recipe(String id) throws JSONException {
        for (JSONObject r : recipes) {
            if (r.getString("id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** Stores a user's recipe (it needs a name and the author's e-mail); it shows in myrecipes.php for that e-mail and opens by its id. */
    private String addRecipe(Map<String, String> p) throws JSONException {
        String name = p.getOrDefault("name", "").trim();
        if (name.isEmpty() || p.getOrDefault("email", "").isEmpty()) {
            return "error";
        }
        String id = Integer.toString(nextId++);
        JSONObject r = new JSONObject().put("id", id).put("name", name).put("image", "http://203.0.113.10/~appuser/images/recipes/user.jpg")
                .put("cat", new JSONArray()).put("season", new JSONArray()).put("tags", new JSONArray())
                .put("ing", lines(p.get("ingredients"))).put("dir", lines(p.get("directions")))
                .put("time", p.getOrDefault("duration", "")).put("serves", p.getOrDefault("servings", ""))
                .put("cal", p.getOrDefault("calories", "")).put("nut", "").put("fav", "0")
                .put("added", java.time.LocalDate.now().toString()).put("email", p.getOrDefault("email", ""));
        recipes.add(r);
        return id;
    }

    private static JSONArray lines(String text) {
        JSONArray out = new JSONArray();
        for (String line : (text == null ? "" : text).split("\n")) {
            if (!line.trim().isEmpty()) {
                out.put(line.trim());
            }
        }
        return out;
    }

    private String details(String id) throws JSONException {
        JSONArray items = new JSONArray();
        JSONObject r = recipe(id);
        if (r != null) {
            items.put(new JSONObject().put("id", r.getString("id")).put("name", r.getString("name"))
                    .put("imageurl", r.getString("image")).put("description", join(r.getJSONArray("dir")))
                    .put("ingradiants", join(r.getJSONArray("ing"))).put("tduration", r.getString("time"))
                    .put("servings", r.getString("serves")).put("calories", r.getString("cal"))
                    .put("nutritionalfacts", r.getString("nut")));
        }
        return new JSONObject().put("data", items).toString();
    }

    /** Lines joined the way the app stores a recipe's ingredients and directions. */
    private static String join(JSONArray lines) throws JSONException {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) {
            out.append(i > 0 ? "\n" : "").append(lines.getString(i));
        }
        return out.toString();
    }

    private String finder() throws JSONException {
        JSONObject sections = data.getJSONObject("finder");
        JSONObject answer = new JSONObject();
        for (String name : new String[]{"vegetables", "fruits", "non-veg", "other", "preference"}) {
            answer.put(name, new JSONArray(sections.getJSONArray(name).toString()).put(new JSONObject()));
        }
        return answer.toString();
    }

    private String stories(Map<String, String> p) throws JSONException {
        JSONArray all = data.getJSONArray("stories");
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            items.add(all.getJSONObject(i));
        }
        return list(pageOf(items, p, 0));
    }

    /** A recipe's reviews, or the wall for a language, where reviews link to their recipe; newest first. */
    private String community(String recipeId, String lang) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject m : messages) {
            String msg = m.getString("msg").replaceAll("#(\\w+)", "<font color='red'><u><b>$1</b></u></font>");
            if (recipeId != null) {
                if (!recipeId.equals(m.getString("recipeid"))) {
                    continue;
                }
            } else if (!lang.equals(m.getString("lang"))) {
                continue;
            } else if (!m.getString("recipeid").isEmpty()) {
                msg = m.getString("recipeid") + "|<font color='red'><u><b>" + m.getString("recipename") + "</b></u></font> " + msg;
            }
            items.add(0, new JSONObject().put("msg", msg).put("source", m.getString("photourl")).put("qsource", m.getString("name")));
        }
        return list(items);
    }

    /** The page that p asks for, where the first page is numbered firstPage (kitchen stories count from 0). */
    private List<JSONObject> pageOf(List<JSONObject> items, Map<String, String> p, int firstPage) {
        int page = firstPage;
        try {
            page = Math.max(firstPage, Integer.parseInt(p.getOrDefault("page", p.getOrDefault("pageno", "" + firstPage))));
        } catch (NumberFormatException e) {
            // first page
        }
        int from = Math.min(items.size(), (page - firstPage) * pageSize);
        return items.subList(from, Math.min(items.size(), from + pageSize));
    }

    private String page(List<JSONObject> recipesFound, Map<String, String> p) throws JSONException {
        return list(recipeItems(pageOf(recipesFound, p, 1)));
    }

    private static List<JSONObject> first(List<JSONObject> items, int n) {
        return items.subList(0, Math.min(n, items.size()));
    }

    private static List<JSONObject> recipeItems(List<JSONObject> found) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject r : found) {
            items.add(new JSONObject().put("id", r.getString("id")).put("qsource", r.getString("name"))
                    .put("source", r.getString("image")).put("calories", r.getString("cal"))
                    .put("duration", r.getString("time")).put("favcount", r.getString("fav")));
        }
        return items;
    }

    /** {"data":[…]} with the one trailing element that the app's loops never read. */
    private static String list(List<JSONObject> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return new JSONObject().put("data", array.put(new JSONObject())).toString();
    }
}
