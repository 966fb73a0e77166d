/*
 * Stand-in for the Presage (Ogury) SDK entry point: start() only remembers the api key and
 * setHasUserConsent() the consent flag; nothing is contacted.
 */
package io.presage;

import android.content.Context;

public final class Presage {

    private static final Presage INSTANCE = new Presage();

    private String apiKey;
    private boolean hasUserConsent;

    private Presage() {
    }

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void start(String apiKey, Context context) {
        this.apiKey = apiKey;
    }

    public void setHasUserConsent(boolean hasUserConsent) {
        this.hasUserConsent = hasUserConsent;
    }
}
