/*
 * One of the player's server accounts as stored on the device: the server's user id, the user
 * name (key) and the hash sent as the Authorization header. The hash is the Base64 of
 * "key:password", so util.Decoder can split it again; the device's own (guest) account uses its
 * user id and the device id instead of a name and password.
 */
package se.nornevan.software.trafficbuilder.controlled.account;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Account {

    private long id = -1;
    private String key;
    private String hash;

    /** The server's user id, -1 until a login has told it. */
    public long getId() {
        return id;
    }

    public void setObjectId(long id) {
        this.id = id;
    }

    /** The user name. */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHash() {
        return hash;
    }

    /** Sets the hash from a user name and a password; the stored key is left as it is. */
    public void computeHash(String key, String password) {
        hash = Base64.getEncoder().encodeToString((key + ":" + password).getBytes(StandardCharsets.UTF_8));
    }
}
