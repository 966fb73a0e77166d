/*
 * What the start-up sequence keeps between runs: the last server data (used when the server
 * cannot be reached), the fallback AdMob unit, and a small bag of flags such as "blockeddevice".
 * Kept in the libGDX preferences "trafficbuilder.app" and written by save(). Also holds the
 * switches for running without the server and for reporting the player's language.
 */
package se.nornevan.software.trafficbuilder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Map;

import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;
import se.storage.data.io.DataWriter;

public class AppSettings {

    /** When true, start-up sends no request and goes straight to the offline notice. */
    public static boolean LOCAL_MODE = false;
    /** When true, start-up reports the chosen language to the server. */
    public static boolean REPORT_LANGUAGE = false;

    private static final String PREFERENCES = "trafficbuilder.app";
    private static final String SERVER_DATA = "serverdata";
    private static final String FALLBACK_AD_UNIT = "fallbackadunit";
    private static final String BAG_PREFIX = "pref.";
    private static final String LAST_ONLINE = "lastonline";

    private static AppSettings instance;

    private final Gson gson = new Gson();
    private final DataWriter preferences = new DataWriter();
    private ServerData serverData;
    private String fallbackAdUnit = "";

    private AppSettings() {
        load();
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /** The game version this client reports to the server. */
    public static int getVersion() {
        return Game.getVersionCode();
    }

    /** Notes the time of the last answer from the server; written with the next save(). */
    public static void onNetworkSuccess() {
        getInstance().preferences.put(LAST_ONLINE, Long.valueOf(System.currentTimeMillis()));
    }

    /** The server data of the last successful start, null if there never was one. */
    public ServerData getServerData() {
        return serverData;
    }

    public void setServerData(ServerData serverData) {
        this.serverData = serverData;
    }

    /** Never null; empty when the server gave none. */
    public String getFallbackAdUnit() {
        return fallbackAdUnit;
    }

    public void setFallbackAdUnit(String fallbackAdUnit) {
        this.fallbackAdUnit = fallbackAdUnit == null ? "" : fallbackAdUnit;
    }

    /** Named flags and values kept with these settings. */
    public DataWriter getPreferences() {
        return preferences;
    }

    public void save() {
        Preferences stored = storage();
        if (stored == null) {
            return;
        }
        if (serverData != null) {
            stored.putString(SERVER_DATA, gson.toJson(serverData));
        }
        stored.putString(FALLBACK_AD_UNIT, fallbackAdUnit);
        for (String key : preferences.keySet()) {
            Object value = preferences.get(key);
            if (value != null) {
                stored.putString(BAG_PREFIX + key, value.toString());
            }
        }
        stored.flush();
    }

    private void load() {
        Preferences stored = storage();
        if (stored == null) {
            return;
        }
        try {
            serverData = gson.fromJson(stored.getString(SERVER_DATA, ""), ServerData.class);
        } catch (JsonParseException e) {
            serverData = null;
        }
        fallbackAdUnit = stored.getString(FALLBACK_AD_UNIT, "");
        for (Map.Entry<String, ?> entry : stored.get().entrySet()) {
            if (entry.getKey().startsWith(BAG_PREFIX)) {
                preferences.put(entry.getKey().substring(BAG_PREFIX.length()), String.valueOf(entry.getValue()));
            }
        }
    }

    private static Preferences storage() {
        return Gdx.app == null ? null : Gdx.app.getPreferences(PREFERENCES);
    }
}
