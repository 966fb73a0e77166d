/*
 * The press highlight of the level and lesson cards: one rectangle in stage coordinates that
 * brightens while a card is held (pulseIn), fades out after the release (pulseOut) and vanishes
 * on clear. The alpha follows the time since the last change; draw queues the rectangle on the
 * Painter once a frame, and ToolItem calls it with the other press shapes of the frame.
 */
package se.nornevan.software.trafficbuilder.ui.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.TimeUtils;

import se.nornevan.software.trafficbuilder.ui.graphics.Painter;

public final class Highlights {
    private static final float DURATION = 0.2f;
    private static final float MAX_ALPHA = 0.3f;

    private static final Rectangle area = new Rectangle();
    private static final Color color = new Color(1f, 1f, 1f, 0f);
    private static boolean active;
    private static boolean fadingIn;
    private static long startMillis;
    private static long drawnFrame = -1;

    private Highlights() {
    }

    public static void pulseIn(float x, float y, float width, float height) {
        start(x, y, width, height, true);
    }

    public static void pulseOut(float x, float y, float width, float height) {
        start(x, y, width, height, false);
    }

    public static void clear() {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }

    /** Queues the highlight with its current alpha, once a frame; a finished fade-out ends it. */
    public static void draw() {
        if (!active || Gdx.graphics.getFrameId() == drawnFrame) return;
        drawnFrame = Gdx.graphics.getFrameId();
        float t = Math.min(1f, (TimeUtils.millis() - startMillis) / 1000f / DURATION);
        float alpha = MAX_ALPHA * (fadingIn ? t : 1f - t);
        if (!fadingIn && t >= 1f) {
            active = false;
            return;
        }
        color.a = alpha;
        Painter.fill(area.x, area.y, area.width, area.height, color);
    }

    private static void start(float x, float y, float width, float height, boolean in) {
        area.set(x, y, width, height);
        fadingIn = in;
        active = true;
        startMillis = TimeUtils.millis();
    }
}
