/*
 * Static helpers used all over the game: random draws, the world scale, speed and length
 * conversions, lookups by id, the escaping of text in map files, and a few label and actor
 * helpers for the UI.
 *
 * Units: one world unit is 10 cm (a lane, 36 units wide, is 3.6 m), and a speed of one world unit
 * per second is shown as 1 km/h. The world scale is 1, so scale(50) is the internal value of
 * 50 km/h, which is 50.
 */
package se.nornevan.software.trafficbuilder;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;
import java.util.Locale;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;

public class Units {

    /** World units per internal unit; everything scale() converts is multiplied by it. */
    private static final float SCALE = 1f;
    /** Centimetres in one world unit. */
    private static final double CM_PER_UNIT = 10.0;
    private static final double KMH_PER_MPH = 1.609344;

    /** Scratch vector for the stage coordinates of actors; UI thread only. */
    private static final Vector2 tmp = new Vector2();

    private Units() {
    }

    /** A random float in [0, 1). */
    public static float random() {
        return MathUtils.random();
    }

    /** A random element of the list, or null when it is empty. */
    public static <T> T pick(List<? extends T> items) {
        return items.isEmpty() ? null : items.get(MathUtils.random(items.size() - 1));
    }

    /** A smooth wave between -1 and 1 over time t (radians). */
    public static float wave(float t) {
        return MathUtils.sin(t);
    }

    /** A pulse between 0 and 1 that peaks once every π of t. */
    public static float pulse(float t) {
        return Math.abs(MathUtils.sin(t));
    }

    public static float getScale() {
        return SCALE;
    }

    /** A world value (a speed in km/h or a size) in internal units. */
    public static double toInternal(double value) {
        return value * SCALE;
    }

    /** A speed in mph in internal units. */
    public static double toTicks(double mph) {
        return toInternal(mph * KMH_PER_MPH);
    }

    /** An internal speed in km/h. */
    public static double toKmh(double speed) {
        return speed / SCALE;
    }

    /** An internal speed in mph. */
    public static double toMph(double speed) {
        return toKmh(speed) / KMH_PER_MPH;
    }

    public static double toCentimeters(double length) {
        return length / SCALE * CM_PER_UNIT;
    }

    /** A whole number without decimals, anything else with two. */
    public static String format(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    /** The first item whose id is id, or null. */
    public static <T extends Identifiable> T findById(T[] items, int id) {
        for (T item : items) {
            if (item != null && item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /** True when the array holds item; a null array holds nothing. */
    public static boolean contains(Object[] items, Object item) {
        if (items == null) {
            return false;
        }
        for (Object o : items) {
            if (o == null ? item == null : o.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Escapes text for a map file line, where ';' separates values, ':' separates a key from its
     * value and every element takes one line.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '%': sb.append("%25"); break;
                case ';': sb.append("%3B"); break;
                case ':': sb.append("%3A"); break;
                case '\r': sb.append("%0D"); break;
                case '\n': sb.append("%0A"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Undoes encode. A '%' that starts no escape of encode's is kept as it is. */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String code = c == '%' && i + 2 < text.length() ? text.substring(i, i + 3) : "";
            switch (code) {
                case "%25": sb.append('%'); i += 2; break;
                case "%3B": sb.append(';'); i += 2; break;
                case "%3A": sb.append(':'); i += 2; break;
                case "%0D": sb.append('\r'); i += 2; break;
                case "%0A": sb.append('\n'); i += 2; break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The name with the suffix added, unless it already ends with it. */
    public static String applySuffix(String name, String suffix) {
        return name.endsWith(suffix) ? name : name + suffix;
    }

    /** The actor's position on its stage. */
    public static float getStageX(Actor actor) {
        return actor.localToStageCoordinates(tmp.set(0, 0)).x;
    }

    public static float getStageY(Actor actor) {
        return actor.localToStageCoordinates(tmp.set(0, 0)).y;
    }

    /** Aligns the label's text to the right for right-to-left text, else to the left. */
    public static void setRtl(Label label, boolean rtl) {
        label.setAlignment(rtl ? Align.right : Align.left);
    }

    /** Aligns the label to the reading side of the current language. */
    public static void alignText(Label label) {
        setRtl(label, Strings.isRightToLeft());
    }
}
