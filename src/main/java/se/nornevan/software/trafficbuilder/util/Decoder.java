/*
 * Splits an account hash (Account.computeHash: the Base64 of "user:password") back into its two
 * parts, so that a renamed account can have its hash built again with the same password. It reads
 * nothing but account hashes.
 */
package se.nornevan.software.trafficbuilder.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Decoder {

    private Decoder() {
    }

    /**
     * Returns {user, password}. A null or malformed hash gives two empty strings; a hash without
     * ':' gives the whole text as user and an empty password.
     */
    public static String[] decode(String hash) {
        String text;
        try {
            text = hash == null ? "" : new String(Base64.getDecoder().decode(hash), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            text = "";
        }
        int colon = text.indexOf(':');
        if (colon < 0) {
            return new String[] {text, ""};
        }
        return new String[] {text.substring(0, colon), text.substring(colon + 1)};
    }
}
