/*
 * Acts as a second player talking to the game server over plain HTTP. The constructor registers a
 * device and keeps a Basic credential built from the returned id, so it must succeed before share
 * or comment are called. share posts the map's details, then uploads a gzipped level file and a
 * PNG thumbnail under the id the server returned. comment posts text to a map's comments. Every
 * call goes through request, which throws IOException unless the status is 200.
 */
package se.nornevan.software.trafficbuilder.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Another player's device on the stand-in server, as the host sees it: it registers and shares
 * maps (a bundled level's text and an image of the game as thumbnail) and comments, by plain HTTP.
 */
public class AnotherPlayer {

    /**
     * Base address taken from the port of the server returned by Start.server(); each request path
     * is appended to it.
     */
    private final String server;
    /**
     * Authorization header value, sent on every request except the registration itself.
     */
    private final String auth;

    /** Registers the device with the stand-in server of this run (started if it is not yet). */
    public AnotherPlayer(String device) throws IOException {
        server = "http://127.0.0.1:" + Start.server().getPort();
        JsonObject user = new JsonObject();
        user.addProperty("registeredDevice", device);
        // Registration goes without credentials, and its JSON answer must carry the numeric
        // objectId used as the user id.
        long id = send("POST", "/user", null, "application/json", user.toString().getBytes(StandardCharsets.UTF_8)).get("objectId").getAsLong();
        // For example, id 7 and device abc give "Basic " followed by the Base64 of "7:abc".
        auth = "Basic " + Base64.getEncoder().encodeToString((id + ":" + device).getBytes(StandardCharsets.UTF_8));
    }

    /** Shares a map for the traffic controller (or another game-mode group) and answers its id. */
    public long share(String title, String description, int gameModeGroup) throws IOException {
        JsonObject map = new JsonObject();
        map.addProperty("name", title);
        map.addProperty("desc", description);
        map.addProperty("gameModeGroup", gameModeGroup);
        map.addProperty("gameVersion", 1);
        map.addProperty("created", System.currentTimeMillis());
        // This endpoint answers the new id as plain text rather than JSON, so it is parsed with
        // Long.parseLong.
        long id = Long.parseLong(new String(request("POST", "/map", auth, "application/json", map.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so toByteArray must come after this block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(file)) {
            gzip.write(Files.readAllBytes(Paths.get("src/main/assets/levels/downtown1.txt")));
        }
        // Both uploads need the id from the map post above, so they must follow it.
        upload(id, "file", file.toByteArray());
        upload(id, "thumb", Files.readAllBytes(Paths.get("src/main/assets/images/playIcon.png")));
        return id;
    }

    /**
     * Posts {"content": text} to the map's comments; the answer is parsed as a JSON object and
     * then ignored.
     */
    public void comment(long mapId, String text) throws IOException {
        JsonObject comment = new JsonObject();
        comment.addProperty("content", text);
        send("POST", "/map/" + mapId + "/comments", auth, "application/json", comment.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The part word is the form field, the file name and the last path segment, so part thumb for
     * map 5 posts to /map/5/thumb.
     */
    private void upload(long mapId, String part, byte[] data) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Multipart headers need CRLF line ends, and ISO-8859-1 keeps one byte per character.
        body.write(("--part\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + part
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        body.write(data);
        body.write("\r\n--part--\r\n".getBytes(StandardCharsets.ISO_8859_1));
        request("POST", "/map/" + mapId + "/" + part, auth, "multipart/form-data; boundary=part", body.toByteArray());
    }

    private JsonObject send(String method, String path, String auth, String type, byte[] body) throws IOException {
        return JsonParser.parseString(new String(request(method, path, auth, type, body), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private byte[] request(String method, String path, String auth, String type, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        if (auth != null) {
            connection.setRequestProperty("Authorization", auth);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // Any other status, including other 2xx codes, becomes an IOException naming the method,
        // path and code.
        if (connection.getResponseCode() != 200) {
            throw new IOException(method + " " + path + ": " + connection.getResponseCode());
        }
        return connection.getInputStream().readAllBytes();
    }
}
