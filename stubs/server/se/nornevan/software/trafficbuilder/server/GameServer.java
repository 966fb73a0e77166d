/*
 * Stand-in for the game's server, the one behind ApiService (Retrofit 1.9). A plain HTTP server
 * (the JDK's com.sun.net.httpserver, JSON by Gson) on 127.0.0.1 that answers every call of
 * ApiService's six Retrofit interfaces with what it has been sent, kept in memory only: users and
 * logins, shared maps (metadata, data file, thumbnail), votes, favourites, high scores and
 * comments, plus the server data, capacity, device blocks and client codes. Authenticated calls
 * carry an account hash, the Base64 of "key:secret": a user id and the registered device, or a
 * user name and the password assigned to it. Start it with main (port, default 8080). The game
 * version it announces in the server data is the system property trafficbuilder.server.gameVersion
 * when asked (default 1), so a newer version than the game's can be tried; the capacity, how many
 * maps one player may share, is trafficbuilder.server.maxMaps (default 20).
 */
package se.nornevan.software.trafficbuilder.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Each request goes through the synchronized handle. It splits the path into segments, joins them
 * with the HTTP method into one key, and route picks the branch whose exact string or regular
 * expression matches that key. A returned byte array is sent as octet-stream, anything else as
 * Gson JSON, and null as a 200 with no body. Failures travel as the Status exception, which handle
 * turns into a reply with no body. Any other RuntimeException becomes a 400 that carries its text.
 * Authenticated branches call login, which throws 401 when user finds no match, and own, which
 * adds 403 for anyone but the author. Users, maps and comments take their ids from the one shared
 * nextId counter. A map's vote, favourite, score and author-name fields are not changed when votes
 * or scores arrive. page recomputes them from the map's Standing for each map it streams, and
 * listing first does the same for all maps.
 */
public class GameServer {

    private static final long DAY = 24L * 3600 * 1000;

    /** As sent and read: User. password and the rest are server-side only (transient). */
    private static class UserRecord {
        long objectId;
        String name;
        String registeredDevice;
        int gameVersion;
        int maps;
        transient String password;
    }

    /** As listed: BrowseMapData. The transient fields are what the server keeps besides. */
    private static class MapRecord {
        long objectId;
        String name;
        String desc;
        long created;
        int gameModeGroup;
        int highScore;
        int targetScore;
        long author;
        String authorName;
        int votesUp;
        int votesDown;
        int favorites;
        int mapVersion;
        int gameVersion;
        transient long received;
        transient String fileId;
        transient byte[] file;
        transient byte[] thumb;
    }

    /** Scores (user id to best score), votes (user id to up) and favourites of one map or level id. */
    private static class Standing {
        final Map<Long, Integer> scores = new HashMap<>();
        final Map<Long, Boolean> votes = new HashMap<>();
        final Set<Long> favourites = new HashSet<>();
    }

    /** As listed: ServerHighscore. */
    private static class Highscore {
        int score;
        int row;
        String username;
        long userId;
    }

    /** As answered: MapScoreInfo. */
    private static class ScoreInfo {
        List<Highscore> top = new ArrayList<>();
        Highscore mine;
        int vote;
        boolean fav;
    }

    /** As listed: Comment. */
    private static class CommentRecord {
        long objectId;
        String comment;
        long datePosted;
        String username;
        long user;
        boolean rtl;
        transient long map;
        transient int reports;
    }

    /** Thrown to answer a status without a body. */
    private static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private HttpServer http;
    private final JsonObject serverData = new JsonObject();
    private final Map<Long, UserRecord> users = new LinkedHashMap<>();
    private final Map<Long, MapRecord> maps = new LinkedHashMap<>();
    private final Map<Long, Standing> standings = new HashMap<>();
    private final Map<Long, CommentRecord> comments = new LinkedHashMap<>();
    private final Map<String, String> blockedDevices = new HashMap<>();
    private final List<JsonObject> codes = new ArrayList<>();
    private long nextId = 1;

    /** Binds to 127.0.0.1 on the port (0 for a free one) and starts answering. */
    public GameServer(int port) throws IOException {
        serverData.addProperty("adUnit1", "local-banner");
        serverData.addProperty("fallbackAdUnit1", "local-fallback");
        serverData.addProperty("platform0chance", 1.0);
        serverData.addProperty("platform1chance", 0.0);
        serverData.addProperty("maxAdFailures", 3);
        serverData.addProperty("serverDown", false);
        serverData.addProperty("hideAdsIngame", false);
        serverData.addProperty("interstitialInterval", 180000L);
        start(port);
    }

    /** Binds to 127.0.0.1 on the port and starts answering, again after stop with what it holds. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in on http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Blocks a device: getIsBlockedDevice then answers its id and this reason. */
    public synchronized void blockDevice(String deviceId, String reason) {
        blockedDevices.put(deviceId, reason);
    }

    /** How many maps one player may share: the capacity the game fetches at its start. */
    private static int maxMaps() {
        return Integer.getInteger("trafficbuilder.server.maxMaps", 20);
    }

    /** Sets one field of the server data, as its operator would, and answers the value it had. */
    public synchronized Object setServerData(String name, Object value) {
        Object old = serverData.get(name);
        serverData.add(name, gson.toJsonTree(value));
        return old;
    }

    /** The client codes received so far (command prompt entries, language reports), oldest first. */
    public synchronized List<JsonObject> getCodes() {
        return new ArrayList<>(codes);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().substring(1).split("/");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            Object reply = route(ex, ex.getRequestMethod() + " " + String.join(" ", path), path, query, body);
            if (reply instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) reply);
            } else {
                send(ex, 200, "application/json; charset=UTF-8",
                        reply == null ? new byte[0] : gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Status status) {
            send(ex, status.code, "text/plain", new byte[0]);
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers one call; key is the method and the path's segments, separated by spaces. */
    private Object route(HttpExchange ex, String key, String[] p, Map<String, String> q, byte[] body) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (key.equals("GET serverdata")) {
            serverData.addProperty("gameVersion", Integer.getInteger("trafficbuilder.server.gameVersion", 1));
            return serverData;
        } else if (key.equals("GET serverdown")) {
            JsonObject msg = new JsonObject();
            msg.addProperty("msg", serverData.get("serverDown").getAsBoolean()
                    ? "The server is down" : "The server is up: " + users.size() + " users, " + maps.size() + " maps");
            return msg;
        } else if (key.equals("POST code")) {
            JsonObject code = json(body, JsonObject.class);
            codes.add(code);
            return code.has("code") ? code.get("code").getAsString() : "";
        } else if (key.matches("GET device [^ ]+ block")) {
            JsonObject block = new JsonObject();
            block.addProperty("deviceid", blockedDevices.containsKey(p[1]) ? p[1] : "");
            block.addProperty("msg", blockedDevices.getOrDefault(p[1], ""));
            return block;
        } else if (key.equals("GET capacity")) {
            JsonObject capacity = new JsonObject();
            capacity.addProperty("maxMaps", maxMaps());
            return capacity;
        } else if (key.equals("POST user")) {
            UserRecord user = json(body, UserRecord.class);
            user.objectId = nextId++;
            user.name = user.name != null ? user.name : "Player" + user.objectId;
            user.maps = 0;
            users.put(user.objectId, user);
            return user;
        } else if (key.equals("POST user login")) {
            UserRecord user = login(auth);
            user.gameVersion = json(body, UserRecord.class).gameVersion;
            return user;
        } else if (key.equals("PUT user")) {
            UserRecord user = login(auth);
            UserRecord change = json(body, UserRecord.class);
            if (change.objectId != user.objectId) {
                throw new Status(403);
            }
            if (users.values().stream().anyMatch(u -> u != user && change.name.equals(u.name))) {
                throw new Status(409);
            }
            user.name = change.name;
            return null;
        } else if (key.equals("PUT user password")) {
            UserRecord user = login(auth);
            JsonObject info = json(body, JsonObject.class);
            boolean enable = info.has("enable") && info.get("enable").getAsBoolean();
            user.password = enable && info.has("password") ? info.get("password").getAsString() : null;
            return null;
        } else if (key.matches("GET user -?\\d+ maps")) {
            long uid = Long.parseLong(p[1]);
            return page(maps.values().stream().filter(m -> m.author == uid)
                    .sorted(Comparator.comparingLong((MapRecord m) -> m.received).reversed()), q);
        } else if (key.matches("POST map \\d+ score")) {
            UserRecord user = login(auth);
            int score = json(body, JsonObject.class).get("score").getAsInt();
            standing(Long.parseLong(p[1])).scores.merge(user.objectId, score, Math::max);
            return scoreInfo(Long.parseLong(p[1]), user);
        } else if (key.matches("GET map -?\\d+ -?\\d+ scoreinfo")) {
            return scoreInfo(Long.parseLong(p[2]), user(auth));
        } else if (key.matches("GET map top (week|month|all)")) {
            long since = p[2].equals("week") ? 7 * DAY : p[2].equals("month") ? 30 * DAY : Long.MAX_VALUE;
            return listing(q, m -> System.currentTimeMillis() - m.received <= since,
                    Comparator.comparingInt((MapRecord m) -> m.votesUp - m.votesDown).reversed());
        } else if (key.equals("GET map new")) {
            return listing(q, m -> true, Comparator.comparingLong((MapRecord m) -> m.received).reversed());
        } else if (key.equals("GET map search")) {
            String text = q.getOrDefault("q", "").toLowerCase();
            return listing(q, m -> (Objects.toString(m.name, "") + " " + Objects.toString(m.desc, "")).toLowerCase().contains(text),
                    Comparator.comparingLong((MapRecord m) -> m.received).reversed());
        } else if (key.equals("GET map favorites")) {
            long uid = login(auth).objectId;
            return listing(q, m -> standing(m.objectId).favourites.contains(uid),
                    Comparator.comparingLong((MapRecord m) -> m.received).reversed());
        } else if (key.matches("GET map public \\d+")) {
            return orNotFound(map(p[2]).file);
        } else if (key.matches("GET map public \\d+ thumb")) {
            return orNotFound(map(p[2]).thumb);
        } else if (key.matches("PUT map \\d+ vote")) {
            standing(map(p[1]).objectId).votes.put(login(auth).objectId, Boolean.parseBoolean(q.get("up")));
            return null;
        } else if (key.matches("PUT map \\d+ favorite")) {
            Set<Long> favourites = standing(map(p[1]).objectId).favourites;
            long uid = login(auth).objectId;
            if (Boolean.parseBoolean(q.get("on"))) {
                favourites.add(uid);
            } else {
                favourites.remove(uid);
            }
            return null;
        } else if (key.equals("POST map")) {
            UserRecord user = login(auth);
            if (user.maps >= maxMaps()) {
                throw new Status(403);
            }
            MapRecord map = json(body, MapRecord.class);
            map.objectId = nextId++;
            map.author = user.objectId;
            map.received = System.currentTimeMillis();
            map.mapVersion = 0;
            maps.put(map.objectId, map);
            user.maps++;
            return map.objectId;
        } else if (key.matches("PUT map \\d+")) {
            MapRecord map = own(p[1], auth);
            MapRecord change = json(body, MapRecord.class);
            map.name = change.name;
            map.desc = change.desc;
            map.gameModeGroup = change.gameModeGroup;
            map.targetScore = change.targetScore;
            map.gameVersion = change.gameVersion;
            map.created = change.created;
            return null;
        } else if (key.matches("POST map \\d+ file")) {
            MapRecord map = own(p[1], auth);
            map.file = part(ex, body, "file");
            map.fileId = q.get("fid");
            map.mapVersion++;
            return null;
        } else if (key.matches("POST map \\d+ thumb")) {
            own(p[1], auth).thumb = part(ex, body, "thumb");
            return null;
        } else if (key.matches("DELETE map \\d+")) {
            MapRecord map = own(p[1], auth);
            maps.remove(map.objectId);
            comments.values().removeIf(c -> c.map == map.objectId);
            users.get(map.author).maps--;
            return null;
        } else if (key.matches("GET map \\d+ comments")) {
            long mapId = Long.parseLong(p[1]);
            long after = Long.parseLong(q.getOrDefault("after", "-1"));
            int count = Integer.parseInt(q.getOrDefault("n", "14"));
            return comments.values().stream().filter(c -> c.map == mapId && c.objectId > after)
                    .limit(count).collect(Collectors.toList());
        } else if (key.matches("POST map \\d+ comments")) {
            UserRecord user = login(auth);
            JsonObject data = json(body, JsonObject.class);
            CommentRecord comment = new CommentRecord();
            comment.objectId = nextId++;
            comment.map = map(p[1]).objectId;
            comment.comment = data.has("content") ? data.get("content").getAsString() : "";
            comment.rtl = data.has("rtl") && data.get("rtl").getAsBoolean();
            comment.datePosted = System.currentTimeMillis();
            comment.user = user.objectId;
            comment.username = user.name;
            comments.put(comment.objectId, comment);
            return comment;
        } else if (key.matches("DELETE comment \\d+")) {
            CommentRecord comment = comment(p[1]);
            long uid = login(auth).objectId;
            if (comment.user != uid && maps.get(comment.map).author != uid) {
                throw new Status(403);
            }
            comments.remove(comment.objectId);
            return null;
        } else if (key.matches("PUT comment \\d+ report")) {
            login(auth);
            comment(p[1]).reports += Boolean.parseBoolean(q.get("flag")) ? 1 : -1;
            return null;
        }
        throw new Status(404);
    }

    /** The user the hash names ("id:device" or "name:password"), or null. */
    private UserRecord user(String auth) {
        if (auth == null) {
            return null;
        }
        String[] keySecret;
        try {
            keySecret = new String(Base64.getDecoder().decode(auth.replaceFirst("^Basic ", "").trim()),
                    StandardCharsets.UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (keySecret.length < 2) {
            return null;
        }
        for (UserRecord user : users.values()) {
            boolean byDevice = keySecret[0].equals(String.valueOf(user.objectId))
                    && keySecret[1].equals(user.registeredDevice);
            boolean byPassword = keySecret[0].equals(user.name) && keySecret[1].equals(user.password);
            if (byDevice || byPassword) {
                return user;
            }
        }
        return null;
    }

    private UserRecord login(String auth) {
        UserRecord user = user(auth);
        if (user == null) {
            throw new Status(401);
        }
        return user;
    }

    private MapRecord map(String id) {
        MapRecord map = maps.get(Long.parseLong(id));
        if (map == null) {
            throw new Status(404);
        }
        return map;
    }

    /** The map with this id if the authenticated user is its author. */
    private MapRecord own(String id, String auth) {
        MapRecord map = map(id);
        if (map.author != login(auth).objectId) {
            throw new Status(403);
        }
        return map;
    }

    private CommentRecord comment(String id) {
        CommentRecord comment = comments.get(Long.parseLong(id));
        if (comment == null) {
            throw new Status(404);
        }
        return comment;
    }

    private static byte[] orNotFound(byte[] data) {
        if (data == null) {
            throw new Status(404);
        }
        return data;
    }

    private Standing standing(long id) {
        return standings.computeIfAbsent(id, k -> new Standing());
    }

    /** The map's high-score table (best ten), the user's own row, vote and favourite. */
    private ScoreInfo scoreInfo(long id, UserRecord user) {
        Standing standing = standing(id);
        List<Map.Entry<Long, Integer>> ranked = new ArrayList<>(standing.scores.entrySet());
        ranked.sort(Map.Entry.<Long, Integer>comparingByValue().reversed());
        ScoreInfo info = new ScoreInfo();
        for (int i = 0; i < ranked.size(); i++) {
            Highscore row = new Highscore();
            row.score = ranked.get(i).getValue();
            row.row = i + 1;
            row.userId = ranked.get(i).getKey();
            row.username = users.containsKey(row.userId) ? users.get(row.userId).name : "";
            if (i < 10) {
                info.top.add(row);
            }
            if (user != null && row.userId == user.objectId) {
                info.mine = row;
            }
        }
        if (user != null) {
            Boolean up = standing.votes.get(user.objectId);
            info.vote = up == null ? 0 : up ? 1 : -1;
            info.fav = standing.favourites.contains(user.objectId);
        }
        return info;
    }

    /** Maps for the game version and controller category (v, c) that pass the filter, one page. */
    private List<MapRecord> listing(Map<String, String> q, Predicate<MapRecord> filter, Comparator<MapRecord> order) {
        int version = Integer.parseInt(q.getOrDefault("v", String.valueOf(Integer.MAX_VALUE)));
        int category = Integer.parseInt(q.getOrDefault("c", "-1"));
        maps.values().forEach(this::refresh);
        return page(maps.values().stream().filter(m -> m.file != null && m.gameVersion <= version)
                .filter(m -> category < 0 || m.gameModeGroup == category).filter(filter).sorted(order), q);
    }

    /** Page p (from 0) of n entries. */
    private List<MapRecord> page(Stream<MapRecord> list, Map<String, String> q) {
        int count = Integer.parseInt(q.getOrDefault("n", "12"));
        int page = Integer.parseInt(q.getOrDefault("p", "0"));
        return list.peek(this::refresh).skip((long) page * count).limit(count).collect(Collectors.toList());
    }

    /** Brings the listed counters and the author's name up to date. */
    private void refresh(MapRecord map) {
        Standing standing = standing(map.objectId);
        map.votesUp = (int) standing.votes.values().stream().filter(up -> up).count();
        map.votesDown = standing.votes.size() - map.votesUp;
        map.favorites = standing.favourites.size();
        map.highScore = standing.scores.values().stream().mapToInt(Integer::intValue).max().orElse(0);
        map.authorName = users.containsKey(map.author) ? users.get(map.author).name : "";
    }

    private <T> T json(byte[] body, Class<T> type) {
        T value = gson.fromJson(new String(body, StandardCharsets.UTF_8), type);
        if (value == null) {
            throw new Status(400);
        }
        return value;
    }

    /** The content of the named part of a multipart/form-data body (as Retrofit's @Multipart sends it). */
    private static byte[] part(HttpExchange ex, byte[] body, String name) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] separator = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, separator, headersEnd);
            if (headersEnd < 0 || end < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, end);
            }
            start = end + 2;
        }
        throw new Status(400);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        System.out.println("Server: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
