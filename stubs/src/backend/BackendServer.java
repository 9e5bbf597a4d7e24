// Backend stand-in: the app's REST server and the Foursquare venue search, in memory, on this machine (see README).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Backend stand-in: the app's REST server (paths under /api/1) and the Foursquare venue search
 * (/v2/venues/search), kept in memory. It listens on 127.0.0.1 ports 80 (HTTP) and 443 (HTTPS, key
 * in backend.jks); the hosts file beside it maps the app's host names there. Users are known by
 * the oauth_token of the OAuth Authorization header; the signature itself is not verified.
 * Actions, tips and venues come from backend-data.json. Usage: BackendServer [stubs dir]
 */
public class BackendServer implements HttpHandler {
    private static final Pattern ID = Pattern.compile("/(checkins|users|friendrequests)/([^/]+)");
    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    /**
     * The search returns every venue within this fixed radius in metres and caps neither the
     * distance nor the count by request; the real Foursquare venue search takes radius and limit
     * parameters, which this stub ignores.
     */
    private static final double RADIUS = 5000;

    static class User {
        String id, name, email, password, picturePath = "", token, secret;
        final Set<User> friends = new LinkedHashSet<User>();
        final Set<String> invited = new HashSet<String>();
    }

    static class Failure extends RuntimeException {
        final int code;

        Failure(int code) {
            this.code = code;
        }
    }

    private final JsonObject data;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, JsonObject> checkins = new HashMap<String, JsonObject>();
    /** Check-ins, likes, comments and friend requests, each {text, object:{type, id, ...}}. */
    private final List<JsonObject> items = new ArrayList<JsonObject>();
    private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();
    private int lastId;

    BackendServer(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs");
        HttpHandler backend = new BackendServer(JsonParser.parseReader(
                new FileReader(new File(dir, "backend-data.json"))).getAsJsonObject());
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(new File(dir, "backend.jks")), password);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
            server.createContext("/", backend);
            server.start();
        }
        System.out.println("backend stand-in listening on 127.0.0.1:80 and :443");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] out;
        try {
            Object result = route(exchange);
            if (result instanceof byte[]) {
                out = (byte[]) result;
            } else {
                // A venue search reply here carries only the response object, while the real
                // Foursquare v2 reply also includes a meta object with the status code.
                out = ("{\"response\":" + result + "}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (Failure failure) {
            code = failure.code;
            out = new byte[0];
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 400;
            out = new byte[0];
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    /**
     * A placeholder for the pictures the app names: for /smile/emotion/energy a solid circle from
     * red at emotion -3 to green at 3, for anything under /img/ a grey square.
     */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (path.startsWith("/smile/")) {
            float emotion = Integer.parseInt(path.split("/")[2]);
            g.setColor(Color.getHSBColor((emotion + 3) / 18, 0.8f, 0.9f));
            g.fillOval(0, 0, 48, 48);
        } else {
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, 48, 48);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Object route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = read(exchange.getRequestBody());
        // The real Foursquare endpoint rejects a request that has no client credentials or OAuth
        // token, but this stub answers any caller and reads only ll and query.
        if (path.equals("/v2/venues/search")) {
            return venues(query.get("ll"), query.get("query"));
        }
        if (photos.containsKey(path)) {
            return photos.get(path);
        }
        if (method.equals("GET") && (path.startsWith("/smile/") || path.startsWith("/img/"))) {
            return placeholder(path);
        }
        if (!path.startsWith("/api/1/")) {
            throw new Failure(404);
        }
        String api = path.substring("/api/1".length());
        String id = null;
        Matcher matcher = ID.matcher(api);
        if (matcher.find()) {
            id = matcher.group(2);
            api = matcher.replaceFirst("/$1/#");
        }
        String type = query.get("type");
        switch (method + " " + api) {
            case "POST /registration":
                return register(multipart(exchange, body));
            case "POST /login": {
                Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
                User user = byEmail(form.get("email"));
                if (user == null || !user.password.equals(form.get("password"))) {
                    throw new Failure(400);
                }
                return userJson(user);
            }
            case "POST /me/recoverpassword":
                if (byEmail(form(new String(body, StandardCharsets.UTF_8)).get("email")) == null) {
                    throw new Failure(404);
                }
                return new JsonObject();
            default:
        }
        User me = null;
        Matcher token = TOKEN.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        if (token.find()) {
            for (User user : users.values()) {
                if (user.token.equals(URLDecoder.decode(token.group(1), "UTF-8"))) {
                    me = user;
                }
            }
        }
        if (me == null) {
            throw new Failure(401);
        }
        JsonObject response = new JsonObject();
        switch (method + " " + api) {
            case "GET /actions":
                response.add("actions", data.get("actions"));
                return response;
            case "GET /tips":
                response.add("tips", data.get("tips"));
                return response;
            case "POST /checkins":
                return postCheckin(me, multipart(exchange, body));
            case "GET /checkins/#":
                response.add("checkin", render(checkin(id), me));
                return response;
            case "GET /checkins/#/comments":
                response.add("comments", list(objects("comment", checkin(id)), 0, Integer.MAX_VALUE));
                return response;
            case "POST /checkins/#/comments": {
                String text = form(new String(body, StandardCharsets.UTF_8)).get("text");
                if (text == null || text.isEmpty()) {
                    throw new Failure(400);
                }
                JsonObject comment = reaction("comment", me, checkin(id), " commented on ");
                comment.addProperty("text", text);
                response.add("comment", comment);
                return response;
            }
            case "GET /checkins/#/likes":
                response.add("likes", list(objects("like", checkin(id)), 0, Integer.MAX_VALUE));
                return response;
            case "POST /checkins/#/likes":
                if (!liked(me, checkin(id))) {
                    reaction("like", me, checkin(id), " hugged ");
                }
                return response;
            case "DELETE /checkins/#/likes":
                for (JsonObject like : objects("like", checkin(id))) {
                    if (isFrom(like, me)) {
                        items.remove(itemOf(like));
                    }
                }
                return response;
            case "GET /me/feed":
                return feed(me, integer(query.get("offset"), 0), integer(query.get("limit"), 10));
            case "GET /users/#/friends": {
                User user = user(id);
                List<JsonObject> friends = new ArrayList<JsonObject>();
                for (User friend : user.friends) {
                    friends.add(person(friend));
                }
                response.add("users", list(friends, integer(query.get("offset"), 0), 10));
                return response;
            }
            case "GET /me/friendrequests": {
                JsonArray requests = new JsonArray();
                for (JsonObject request : objects("friendrequest", null)) {
                    String side = "incoming".equals(type) ? "to" : "from";
                    if (status(request, "pending") && isUser(request.getAsJsonObject(side), me)) {
                        requests.add(request);
                    }
                }
                response.add("friendrequests", requests);
                return response;
            }
            case "POST /me/friendrequests/#":
                setStatus(me, id, query.get("status"));
                return response;
            case "GET /me/friends": {
                List<JsonObject> possible = new ArrayList<JsonObject>();
                if ("invite".equals(type)) {
                    // the caller's Facebook friends who are not on the app, less those invited
                    for (JsonElement friend : data.getAsJsonArray("facebookFriends")) {
                        if (!me.invited.contains(friend.getAsJsonObject().get("facebookID").getAsString())) {
                            possible.add(friend.getAsJsonObject());
                        }
                    }
                }
                for (User user : users.values()) {
                    if (user != me && !me.friends.contains(user) && "possible".equals(type)) {
                        possible.add(withRequest(person(user), me, user, "pending"));
                    }
                }
                response.add("users", list(possible, 0, Integer.MAX_VALUE));
                return response;
            }
            case "POST /users/#/friendrequests":
                response.add("friendrequest", requestFriend(me, user(id)));
                return response;
            case "GET /search": {
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (User user : users.values()) {
                    if (user != me && user.email.equalsIgnoreCase(query.get("q"))) {
                        found.add(withRequest(person(user), me, user, "pending", "approved"));
                    }
                }
                response.add("users", list(found, 0, Integer.MAX_VALUE));
                return response;
            }
            case "POST /users/#/friendinvites":
                me.invited.add(id);
                return response;
            case "POST /me/feedback":
                feedback.add(form(new String(body, StandardCharsets.UTF_8)));
                return response;
            default:
                throw new Failure(404);
        }
    }

    private JsonObject register(Map<String, byte[]> parts) {
        JsonObject sent = JsonParser.parseString(new String(parts.get("user"), StandardCharsets.UTF_8)).getAsJsonObject();
        User user = new User();
        for (JsonElement info : sent.getAsJsonArray("servicesAuthInfo")) {
            if ("InFlow".equals(string(info.getAsJsonObject(), "serviceName"))) {
                user.password = string(info.getAsJsonObject(), "password");
            }
        }
        user.email = string(sent, "email");
        if (user.email == null || user.password == null) {
            throw new Failure(400);
        }
        if (byEmail(user.email) != null) {
            throw new Failure(409);
        }
        user.id = newId();
        user.name = string(sent, "firstname") + " " + string(sent, "lastname");
        if (parts.containsKey("photo")) {
            user.picturePath = photo(parts.get("photo"));
        }
        user.token = secret();
        user.secret = secret();
        users.put(user.id, user);
        return userJson(user);
    }

    private JsonObject postCheckin(User me, Map<String, byte[]> parts) {
        JsonObject sent = JsonParser.parseString(new String(parts.get("checkin"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject checkin = new JsonObject();
        checkin.addProperty("type", "checkin");
        checkin.addProperty("id", newId());
        for (String key : new String[] {"emotion", "energy", "time", "isPublic"}) {
            if (string(sent, key) == null) {
                throw new Failure(400);
            }
            checkin.add(key, sent.get(key));
        }
        String comment = string(sent, "ownerComment");
        checkin.addProperty("ownerComment", comment == null ? "" : comment);
        checkin.addProperty("smilePath", "http://api.example/smile/" + sent.get("emotion") + "/" + sent.get("energy"));
        checkin.add("ownerUser", owner(me));
        JsonArray media = new JsonArray();
        if (parts.containsKey("photo")) {
            JsonObject element = new JsonObject();
            element.addProperty("photoURL", photo(parts.get("photo")));
            media.add(element);
        }
        checkin.add("mediaElements", data(media));
        if (sent.has("venue") && sent.get("venue").isJsonObject()) {
            checkin.add("venue", withId(sent.getAsJsonObject("venue")));
        }
        JsonArray actions = new JsonArray();
        for (JsonElement element : array(sent, "actions")) {
            JsonObject action = element.getAsJsonObject();
            for (JsonElement known : data.getAsJsonArray("actions")) {
                String id = string(known.getAsJsonObject(), "id");
                String code = string(known.getAsJsonObject(), "code");
                if (id.equals(string(action, "id")) || code.equals(string(action, "code"))
                        || code.equals(string(action, "picturePath"))) {
                    JsonObject copy = known.getAsJsonObject().deepCopy();
                    copy.add("uid", action.get("uid"));
                    action = copy;
                }
            }
            actions.add(withId(action));
        }
        checkin.add("actions", data(actions));
        JsonArray persons = new JsonArray();
        for (JsonElement person : array(sent, "persons")) {
            persons.add(withId(person.getAsJsonObject()));
        }
        checkin.add("persons", data(persons));
        checkins.put(string(checkin, "id"), checkin);
        items.add(item(me.name + " checked in", checkin));
        JsonObject response = new JsonObject();
        response.add("checkin", checkin);
        return response;
    }

    /** The check-in as the given user sees it: without the poster's uids, with likes and comments. */
    private JsonObject render(JsonObject checkin, User me) {
        JsonObject copy = checkin.deepCopy();
        for (String key : new String[] {"actions", "persons"}) {
            for (JsonElement element : copy.getAsJsonObject(key).getAsJsonArray("data")) {
                element.getAsJsonObject().remove("uid");
            }
        }
        if (copy.has("venue")) {
            copy.getAsJsonObject("venue").remove("uid");
        }
        copy.addProperty("isLiked", liked(me, checkin));
        copy.add("likes", list(objects("like", checkin), 0, Integer.MAX_VALUE));
        copy.add("comments", list(objects("comment", checkin), 0, Integer.MAX_VALUE));
        return copy;
    }

    /** The user's own and friends' check-ins, likes and comments, and their friend requests, newest first. */
    private JsonObject feed(User me, int offset, int limit) {
        List<JsonObject> visible = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            JsonObject object = item.getAsJsonObject("object");
            String type = string(object, "type");
            boolean shown;
            if (type.equals("checkin")) {
                shown = isUser(object.getAsJsonObject("ownerUser"), me)
                        || object.get("isPublic").getAsBoolean() && near(me, object.getAsJsonObject("ownerUser"));
            } else if (type.equals("friendrequest")) {
                shown = isUser(object.getAsJsonObject("from"), me) || isUser(object.getAsJsonObject("to"), me);
            } else {
                JsonObject checkin = checkins.get(string(object.getAsJsonObject("checkin"), "id"));
                shown = near(me, object.getAsJsonObject("from")) || isUser(checkin.getAsJsonObject("ownerUser"), me);
            }
            if (shown) {
                JsonObject copy = new JsonObject();
                copy.add("text", item.get("text"));
                copy.add("object", type.equals("checkin") ? render(object, me) : object);
                visible.add(copy);
            }
        }
        Collections.sort(visible, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                JsonObject x = a.getAsJsonObject("object"), y = b.getAsJsonObject("object");
                int byTime = Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong());
                return byTime != 0 ? byTime : Integer.compare(integer(string(y, "id"), 0), integer(string(x, "id"), 0));
            }
        });
        JsonObject response = new JsonObject();
        response.add("feed", list(visible, offset, limit));
        return response;
    }

    private void setStatus(User me, String id, String status) {
        JsonObject request = null;
        for (JsonObject candidate : objects("friendrequest", null)) {
            if (string(candidate, "id").equals(id)) {
                request = candidate;
            }
        }
        if (request == null) {
            throw new Failure(404);
        }
        boolean to = isUser(request.getAsJsonObject("to"), me);
        boolean from = isUser(request.getAsJsonObject("from"), me);
        if (!(to && ("approved".equals(status) || "denied".equals(status)) || (to || from) && "canceled".equals(status))) {
            throw new Failure(to || from ? 400 : 403);
        }
        if (!status(request, "pending") && !status(request, status)) {
            throw new Failure(409);
        }
        request.addProperty("status", status);
        if (status.equals("approved")) {
            User other = user(string(request.getAsJsonObject("from"), "id"));
            me.friends.add(other);
            other.friends.add(me);
        }
    }

    private JsonObject requestFriend(User me, User user) {
        if (user == me || me.friends.contains(user)) {
            throw new Failure(409);
        }
        JsonObject request = requestBetween(me, user, "pending");
        if (request == null) {
            request = new JsonObject();
            request.addProperty("type", "friendrequest");
            request.addProperty("id", newId());
            request.addProperty("status", "pending");
            request.addProperty("time", System.currentTimeMillis() / 1000);
            request.add("from", owner(me));
            request.add("to", owner(user));
            items.add(item(me.name + " sent a friend request to " + user.name, request));
        }
        return request;
    }

    private JsonObject withRequest(JsonObject person, User me, User user, String... statuses) {
        JsonObject request = requestBetween(me, user, statuses);
        if (request != null) {
            person.add("friendRequest", request);
        }
        return person;
    }

    /** The latest friend request between the two users with one of the statuses, or null. */
    private JsonObject requestBetween(User a, User b, String... statuses) {
        JsonObject found = null;
        for (JsonObject request : objects("friendrequest", null)) {
            boolean ab = isUser(request.getAsJsonObject("from"), a) && isUser(request.getAsJsonObject("to"), b);
            boolean ba = isUser(request.getAsJsonObject("from"), b) && isUser(request.getAsJsonObject("to"), a);
            for (String status : statuses) {
                if ((ab || ba) && status(request, status)) {
                    found = request;
                }
            }
        }
        return found;
    }

    private JsonObject reaction(String type, User me, JsonObject checkin, String verb) {
        JsonObject object = new JsonObject();
        object.addProperty("type", type);
        object.addProperty("id", newId());
        object.addProperty("time", System.currentTimeMillis() / 1000);
        object.add("from", owner(me));
        JsonObject target = new JsonObject();
        target.add("id", checkin.get("id"));
        object.add("checkin", target);
        items.add(item(me.name + verb + checkin.getAsJsonObject("ownerUser").get("name").getAsString() + "'s check-in", object));
        return object;
    }

    private boolean liked(User me, JsonObject checkin) {
        for (JsonObject like : objects("like", checkin)) {
            if (isFrom(like, me)) {
                return true;
            }
        }
        return false;
    }

    /** The objects of that type, of that check-in when one is given. */
    private List<JsonObject> objects(String type, JsonObject checkin) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            JsonObject object = item.getAsJsonObject("object");
            if (string(object, "type").equals(type) && (checkin == null
                    || object.getAsJsonObject("checkin").get("id").equals(checkin.get("id")))) {
                found.add(object);
            }
        }
        return found;
    }

    private JsonObject itemOf(JsonObject object) {
        for (JsonObject item : items) {
            if (item.get("object") == object) {
                return item;
            }
        }
        return null;
    }

    private JsonObject venues(String ll, String query) {
        String[] at = ll.split(",");
        double lat = Double.parseDouble(at[0]);
        double lng = Double.parseDouble(at[1]);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : data.getAsJsonArray("venues")) {
            JsonObject venue = element.getAsJsonObject().deepCopy();
            JsonObject location = venue.getAsJsonObject("location");
            double distance = distance(lat, lng, location.get("lat").getAsDouble(), location.get("lng").getAsDouble());
            if (distance <= RADIUS && (query == null
                    || string(venue, "name").toLowerCase().contains(query.toLowerCase()))) {
                location.addProperty("distance", Math.round(distance));
                found.add(venue);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.getAsJsonObject("location").get("distance").getAsLong(),
                        b.getAsJsonObject("location").get("distance").getAsLong());
            }
        });
        JsonArray venues = new JsonArray();
        for (JsonObject venue : found) {
            venues.add(venue);
        }
        JsonObject response = new JsonObject();
        response.add("venues", venues);
        return response;
    }

    /** Metres between two points on the earth (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private JsonObject userJson(User user) {
        JsonObject json = owner(user);
        JsonObject info = new JsonObject();
        info.addProperty("authToken", user.token);
        info.addProperty("secret", user.secret);
        info.addProperty("serviceName", "InFlow");
        info.addProperty("password", user.password);
        JsonArray infos = new JsonArray();
        infos.add(info);
        json.add("servicesAuthInfo", infos);
        JsonObject response = new JsonObject();
        response.add("user", json);
        return response;
    }

    private static JsonObject owner(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.name);
        json.addProperty("picturePath", user.picturePath);
        return json;
    }

    private static JsonObject person(User user) {
        JsonObject json = owner(user);
        json.addProperty("isAlone", false);
        return json;
    }

    private static JsonObject item(String text, JsonObject object) {
        JsonObject item = new JsonObject();
        item.addProperty("text", text);
        item.add("object", object);
        return item;
    }

    /** {count, data} with the page of the list from offset. */
    private static JsonObject list(List<JsonObject> all, int offset, int limit) {
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i - offset < limit; i++) {
            page.add(all.get(i));
        }
        JsonObject list = data(page);
        list.addProperty("count", all.size());
        return list;
    }

    private static JsonObject data(JsonArray array) {
        JsonObject json = new JsonObject();
        json.add("data", array);
        return json;
    }

    private JsonObject withId(JsonObject object) {
        if (string(object, "id") == null || string(object, "id").isEmpty()) {
            object.addProperty("id", newId());
        }
        return object;
    }

    private boolean near(User me, JsonObject owner) {
        return isUser(owner, me) || me.friends.contains(users.get(string(owner, "id")));
    }

    private static boolean isUser(JsonObject owner, User user) {
        return string(owner, "id").equals(user.id);
    }

    private static boolean isFrom(JsonObject object, User user) {
        return isUser(object.getAsJsonObject("from"), user);
    }

    private static boolean status(JsonObject request, String status) {
        return string(request, "status").equals(status);
    }

    private JsonObject checkin(String id) {
        if (!checkins.containsKey(id)) {
            throw new Failure(404);
        }
        return checkins.get(id);
    }

    private User user(String id) {
        if (!users.containsKey(id)) {
            throw new Failure(404);
        }
        return users.get(id);
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private String newId() {
        return String.valueOf(++lastId);
    }

    private String secret() {
        return new BigInteger(128, random).toString(16);
    }

    private String photo(byte[] bytes) {
        String path = "/photos/" + newId();
        photos.put(path, bytes);
        return "http://api.example" + path;
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.get(key) instanceof JsonArray ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static int integer(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!boundary.find()) {
            throw new Failure(400);
        }
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        // ISO-8859-1 maps each byte to one char, so the part bodies keep their bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (name.find()) {
                String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
