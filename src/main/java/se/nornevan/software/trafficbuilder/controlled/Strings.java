/*
 * The game's text. get(key) looks a key up in the one English table, strings/strings.properties in
 * the assets, which is read on first use. A key missing from the table comes back as itself, so
 * names from map data and text that is looked up twice still show. Only English is shipped, so the
 * language list has one entry and every right-to-left answer is false. The encrypted mode is not
 * used: isEncrypted is false and encrypt hands its text back unchanged.
 */
package se.nornevan.software.trafficbuilder.controlled;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class Strings {

    /** The table, relative to the assets folder. */
    private static final String TABLE = "strings/strings.properties";

    private static final Strings instance = new Strings();

    /** Read by table() on first use. */
    private static volatile Properties texts;

    private Language language = Language.ENGLISH;

    /**
     * A language the player can pick. toString is the name shown in the language lists.
     */
    public enum Language {
        ENGLISH("en", "English");

        private final String code;
        private final String name;

        Language(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /** The ISO 639-1 code, sent to the server as "lang" + code. */
        public String getCode() {
            return code;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private Strings() {
    }

    public static Strings getInstance() {
        return instance;
    }

    public Language getLanguage() {
        return language;
    }

    /**
     * Records the choice. There is one table, so the text does not change.
     */
    public void setLanguage(Language language) {
        this.language = language;
    }

    public static Language[] getLanguages() {
        return Language.values();
    }

    public static Locale getLocale() {
        return Locale.ENGLISH;
    }

    /**
     * The table's text for the key. A key that is not in the table is returned as it is; a null
     * key gives an empty text.
     */
    public static String get(String key) {
        if (key == null) {
            return "";
        }
        return table().getProperty(key, key);
    }

    /** Text for a label; English text needs no change. */
    public static String toLabelText(String text) {
        return text;
    }

    /** Text for a button; English text needs no change. */
    public static String toButtonText(String text) {
        return text;
    }

    /** A caption over a field, e.g. "Language" becomes "Language:". */
    public static String formatLabel(String text) {
        return text + ":";
    }

    /** A date given in milliseconds since 1970, e.g. "Mar 5, 2024". */
    public static String formatDate(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale()).format(new Date(millis));
    }

    /** A game version number as text; a negative (unknown) version shows the "NA" text. */
    public static String formatGameVersion(int version) {
        return version < 0 ? get("NA") : String.valueOf(version);
    }

    public static boolean isRightToLeft() {
        return false;
    }

    /**
     * Right-to-left text for a left-to-right label: the characters of each line are reversed and
     * the lines keep their order.
     */
    public static String flipRtl(String text) {
        if (text == null) {
            return null;
        }
        String[] lines = text.split("\n", -1);
        StringBuilder flipped = new StringBuilder(text.length());
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                flipped.append('\n');
            }
            flipped.append(new StringBuilder(lines[i]).reverse());
        }
        return flipped.toString();
    }

    /** Latin text is narrow, so text fields allow 16 characters instead of 8. */
    public static boolean allowsLongText() {
        return true;
    }

    /** The encrypted mode is not used. */
    public static boolean isEncrypted() {
        return false;
    }

    /** The encrypted mode is not used, so the text is returned unchanged. */
    public static String encrypt(String text) {
        return text;
    }

    private static Properties table() {
        Properties loaded = texts;
        if (loaded == null) {
            synchronized (Strings.class) {
                loaded = texts;
                if (loaded == null) {
                    loaded = new Properties();
                    try (Reader reader = new InputStreamReader(Gdx.files.internal(TABLE).read(), StandardCharsets.UTF_8)) {
                        loaded.load(reader);
                    } catch (IOException e) {
                        throw new GdxRuntimeException("Cannot read " + TABLE, e);
                    }
                    texts = loaded;
                }
            }
        }
        return loaded;
    }
}
