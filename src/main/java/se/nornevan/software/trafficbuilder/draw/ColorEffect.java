/*
 * Base type for color sources plus static color helpers: subclasses supply getColor and fillColor,
 * the static palettes pair a number with a list of colors, and every channel the helpers compute
 * is clamped to 0 to 1. fromBytes and newColor build clamped colors, brighten and brightenInto
 * shift three channels by one amount, scale multiplies them, and jitter spreads each one at
 * random.
 */
package se.nornevan.software.trafficbuilder.draw;

import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Units;

public abstract class ColorEffect {

    public static final Color WHITE = new Color(1,1,1,1);
    public static final Color PALE_BLUE = new Color(0.81f,0.86f,0.91f,1);
    public static final Color DARK_GRAY = new Color(0.12f,0.12f,0.12f,1);
    public static final Color RED = new Color(0.8f,0.15f,0,1);
    public static final Color SALMON = new Color(0.8f,0.51f,0.43f,1);
    public static final Color STEEL_BLUE = new Color(0.26f,0.43f,0.56f,1);
    public static final Color SLATE_GRAY = new Color(0.45f,0.52f,0.64f,1);
    public static final Color TEAL = new Color(0.16f,0.47f,0.48f,1);
    public static final Color CHARCOAL = new Color(0.2f,0.2f,0.2f,1);
    public static final Color TAN = new Color(.8f,0.7f,0.6f,1);
    public static final Color BROWN = new Color(0.18f,0.12f,0.09f,1);
    public static final Color YELLOW = new Color(1f,0.9f,0,1);

    /**
     * Where a color is drawn by a uniform index, repeats set its share: here WHITE fills 13 of the
     * 55 entries and YELLOW 1.
     */
    public static final ColorEffect BRIGHT_PALETTE = new WeightedPalette(0.6f, new Color[] {
            WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE,
            PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE,
            DARK_GRAY, DARK_GRAY, DARK_GRAY, DARK_GRAY, DARK_GRAY, DARK_GRAY,
            CHARCOAL, CHARCOAL, CHARCOAL, CHARCOAL,
            RED, RED, RED, RED, RED, RED, RED,
            STEEL_BLUE, STEEL_BLUE, STEEL_BLUE, STEEL_BLUE, STEEL_BLUE, STEEL_BLUE,
            TEAL, TEAL, TEAL, TEAL,
            TAN, TAN, TAN, TAN,
            YELLOW

    });
    public static final ColorEffect CLOUDY_PALETTE = new WeightedPalette(0.6f, new Color[]{
            PALE_BLUE, PALE_BLUE,
            DARK_GRAY, DARK_GRAY, DARK_GRAY,
            STEEL_BLUE, STEEL_BLUE,
            TEAL,
            BROWN, BROWN, TAN, TAN,
            RED, SALMON,
            SLATE_GRAY, SLATE_GRAY,
            CHARCOAL, CHARCOAL, CHARCOAL, CHARCOAL

    });
    public static final ColorEffect DAWN_PALETTE = new WeightedPalette(0.6f, new Color[] {
            WHITE, WHITE, WHITE,
            PALE_BLUE, PALE_BLUE, PALE_BLUE
    });
    public static final ColorEffect DAY_PALETTE = new WeightedPalette(0.6f, new Color[] {
            WHITE, WHITE, WHITE, WHITE, WHITE,
            PALE_BLUE, PALE_BLUE, PALE_BLUE,
            SALMON, SALMON,
            SLATE_GRAY, TEAL

    });
    public static final ColorEffect MORNING_PALETTE = new WeightedPalette(0.6f, new Color[] {
            WHITE, WHITE, WHITE,
            PALE_BLUE, PALE_BLUE
    });
    public static final ColorEffect NIGHT_PALETTE = new WeightedPalette(0f, new Color[] {
            WHITE, WHITE, WHITE,
            PALE_BLUE, PALE_BLUE, DARK_GRAY, DARK_GRAY, CHARCOAL
    });
    public static final ColorEffect SUNSET_PALETTE = new WeightedPalette(0.6f, new Color[] {
            CHARCOAL, CHARCOAL, CHARCOAL, CHARCOAL, CHARCOAL,
            DARK_GRAY, DARK_GRAY, DARK_GRAY,
            PALE_BLUE, PALE_BLUE,
            RED, RED,
            STEEL_BLUE, STEEL_BLUE,
            TEAL, TEAL,
            YELLOW, YELLOW, YELLOW
    });
    public static final ColorEffect GOLD_PALETTE = new WeightedPalette(0.2f, new Color[] {
            YELLOW, YELLOW, YELLOW, YELLOW, WHITE, TAN
    });
    /**
     * These must stay above SNOW_PALETTE, since static fields initialize in order and the array
     * would otherwise be built from nulls.
     */
    private final static Color GLOW_YELLOW = ColorEffect.fromBytes(255, 255,190,255);
    private final static Color GLOW_WHITE = ColorEffect.fromBytes(255, 255,255,255);
    private final static Color GLOW_BLUE = ColorEffect.fromBytes(190, 225,255,255);
    public static final ColorEffect SNOW_PALETTE = new WeightedPalette(0.2f, new Color[] {
            GLOW_WHITE, GLOW_WHITE, GLOW_WHITE, GLOW_WHITE, GLOW_WHITE, GLOW_WHITE,
            GLOW_YELLOW, GLOW_YELLOW, GLOW_YELLOW, GLOW_YELLOW,
            GLOW_BLUE
    });
    public static final ColorEffect PLAIN_PALETTE = new WeightedPalette(0f, new Color[] {
            WHITE
    });
    public static final ColorEffect WATER_PALETTE = new WeightedPalette(0f, new Color[] {
            fromBytes(37, 127, 183, 255)
    });
    /**
     * getColors returns the list itself, so adding to it changes what these palettes yield; while
     * empty, getColor falls back to Color.WHITE.
     */
    public static final ListPalette EMPTY_PALETTE_A = new ListPalette(0f, new ArrayList<Color>());
    public static final ListPalette EMPTY_PALETTE_B = new ListPalette(0f, new ArrayList<Color>());
    public static final ListPalette EMPTY_PALETTE_C = new ListPalette(0f, new ArrayList<Color>());
    public static final ListPalette EMPTY_PALETTE_D = new ListPalette(0f, new ArrayList<Color>());

    /**
     * Math.random gives an index from 0 to length - 1; an empty array throws
     * ArrayIndexOutOfBoundsException because index 0 is still read.
     */
    public static Color pickRandom(Color[] colors) {
        return colors[(int)(Math.random() * colors.length)];
    }
    /**
     * Returns Color.WHITE on a null or empty list instead of failing, and draws its index with
     * Units.random rather than Math.random.
     */
    public static Color pickRandomFrom(List<Color> colors) {

        if (colors != null && !colors.isEmpty()) {
            return colors.get((int) (Units.random() * colors.size()));
        } else {
            return Color.WHITE;
        }
    }
    /**
     * Multiplies the I, J and K fields by strength and clamps each, passing 1 as the fourth value
     * instead of color's L: I 0.6 with strength 2 gives 1.2, clamped to 1.
     */
    public static Color scale(Color color, float strength) {

        Color ret = new Color();
        ret.set(clamp01(color.r * strength), clamp01(color.g * strength), clamp01(color.b * strength), 1);

        return ret;
    }
    public static Color jitter(Color color, float strength, Color ret) {

        return jitterInto(color.r, color.g, color.b, color.a, strength, ret);
    }

    /**
     * Each channel moves by a uniform amount from -strength up to strength and is clamped: R 0.5
     * with strength 0.1 lands between 0.4 and 0.6; A is copied unchanged, and ret is both filled
     * and returned.
     */
    public static Color jitterInto(float R, float G, float B, float A, float strength, Color ret) {

        float diff = 2f * strength;
        ret.r = clamp01(R - strength + (float)Math.random() * diff);
        ret.g = clamp01(G - strength + (float)Math.random() * diff);
        ret.b = clamp01(B - strength + (float)Math.random() * diff);
        ret.a = A;
        return ret;
    }
    public static Color brighten(Color color, float strength) {

        Color ret = new Color();
        brightenInto(color, strength, ret);

        return ret;
    }

    public abstract Color getColor();
    public abstract void fillColor(Color ret);
    public static Color newColor(float R, float G, float B, float A) {

        return new Color(clamp01(R), clamp01(G), clamp01(B), clamp01(A));
    }
    /**
     * Adds the same strength to I, J and K, so a negative strength darkens; L is copied as is.
     * With I 0.9 and strength 0.2 the sum 1.1 clamps to 1.
     */
    public static void brightenInto(Color color, float strength, Color out) {

        out.r = clamp01(color.r + strength);
        out.g = clamp01(color.g + strength);
        out.b = clamp01(color.b + strength);
        out.a = color.a;
    }
    /**
     * Divides each byte by 255, so 255 gives 1 and 51 gives 0.2; values outside 0 to 255 are
     * clamped by newColor.
     */
    public static Color fromBytes(int R, int G, int B, int A) {

        return newColor((float)R / 255f, (float)G / 255f, (float)B / 255f, (float)A / 255f);
    }
    /**
     * NaN passes through unchanged, since both comparisons are false for it.
     */
    private static float clamp01(float value) {
        if (value > 1) {
            return 1;
        }
        if (value < 0) {
            return 0;
        }
        return value;
    }

    /**
     * Vehicle colours 2 to 8, offered after the water blue (colour 1) in Settings2.COLORS: red,
     * white, silver, black, yellow, green and orange.
     */
    public static final Color LANE_COLOR_2 = new Color(0.78f, 0.16f, 0.13f, 1);
    public static final Color LANE_COLOR_3 = new Color(0.92f, 0.92f, 0.90f, 1);
    public static final Color LANE_COLOR_4 = new Color(0.62f, 0.64f, 0.67f, 1);
    public static final Color LANE_COLOR_5 = new Color(0.15f, 0.15f, 0.17f, 1);
    public static final Color LANE_COLOR_6 = new Color(0.95f, 0.78f, 0.15f, 1);
    public static final Color LANE_COLOR_7 = new Color(0.20f, 0.55f, 0.25f, 1);
    public static final Color LANE_COLOR_8 = new Color(0.93f, 0.50f, 0.13f, 1);

    /**
     * A new colour that is base moved towards color by amount, every channel clamped: blending
     * black at alpha 0.3 into white by 0.1 gives 0.9 grey at alpha 0.93. base is left unchanged.
     */
    public static Color blend(Color color, float amount, Color base) {

        return newColor(base.r + (color.r - base.r) * amount, base.g + (color.g - base.g) * amount,
                base.b + (color.b - base.b) * amount, base.a + (color.a - base.a) * amount);
    }

}
