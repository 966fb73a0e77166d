/*
 * The light of the map at one time of day and the shadow parameters every vehicle, building and
 * prop reads from it. The state is the time of day in game seconds (8:00 is 28800); from it come
 * the daylight intensity, the light colour the renderer tints the frame with, the shadow alpha
 * and the signed shadow length, which is how far a shadow reaches sideways per unit of height
 * (negative, to the left, in the morning). Objects cache shadow shapes built for one version:
 * they rebuild while isStale(theirVersion) answers true, then keep getVersion(). The version
 * moves on whenever the light changes, and onTimeChanged moves it on when the time controls
 * change, so every cached shadow is rebuilt once.
 */
package se.nornevan.software.trafficbuilder.game.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

public class RenderContext {

    private static final long DAY = 86400;
    private static final float HOUR = 3600f;
    private static final Color NIGHT_COLOR = new Color(0.35f, 0.40f, 0.60f, 1f);
    private static final Color DUSK_COLOR = new Color(1f, 0.78f, 0.60f, 1f);

    private long state = 13 * 3600;
    private int version = 1;
    private float intensity;
    private float shadowLength;
    private float shadowAlpha;
    private final Color color = new Color(Color.WHITE);

    public RenderContext() {
        update();
    }

    /** The time of day in game seconds, 13:00 (46800) until setState is called. */
    public long getState() {
        return state;
    }

    /**
     * Sets the time of day and recomputes the light; a new time makes every cached shadow stale.
     * Times past a day wrap, so 90000 lights the map as 1:00.
     */
    public void setState(long time) {
        if (time != state) {
            state = time;
            update();
            version++;
        }
    }

    /** Makes every cached shadow stale, so each is rebuilt on its next draw. */
    public void onTimeChanged() {
        version++;
    }

    public int getVersion() {
        return version;
    }

    /** True when a shadow built for the given version is out of date, -1 included. */
    public boolean isStale(int builtFor) {
        return builtFor != version;
    }

    /**
     * Sideways shadow reach per unit of height: 0.4 - cos of the sun's path, so -0.6 at sunrise
     * (6:00), 0.4 at 13:00 and 1.4 at sunset (20:00); at night it stays at the sunset or sunrise
     * value, where the shadow alpha is 0.
     */
    public float getShadowLength() {
        return shadowLength;
    }

    /** 0.35 times the intensity: 0.35 by day, 0 at night. */
    public float getShadowAlpha() {
        return shadowAlpha;
    }

    /**
     * Daylight from 0 (night) to 1: 0.25 at 6:00, 0.81 at 7:00, 1 from about 7:22 to 18:38,
     * 0.25 again at 20:00 and 0 from about 20:27 to 5:33.
     */
    public float getIntensity() {
        return intensity;
    }

    /**
     * The light colour: white by day, warm at dawn and dusk and dark blue at night. The renderer
     * tints each frame with it.
     */
    public Color getColor() {
        return color;
    }

    /** 0 in full daylight, 1 at dawn and dusk, 2 at night. */
    public int getLayer() {
        if (intensity >= 1f) {
            return 0;
        }
        return intensity > 0f ? 1 : 2;
    }

    private void update() {
        float hours = (float) (((state % DAY) + DAY) % DAY) / HOUR;
        // The sun is up from 6:00 to 20:00; its path runs from 0 at sunrise to 1 at sunset.
        float path = (hours - 6f) / 14f;
        float elevation = MathUtils.sin(MathUtils.PI * MathUtils.clamp(path, -0.5f, 1.5f));
        intensity = MathUtils.clamp((elevation + 0.1f) / 0.4f, 0f, 1f);
        shadowLength = 0.4f - MathUtils.cos(MathUtils.PI * MathUtils.clamp(path, 0f, 1f));
        shadowAlpha = 0.35f * intensity;
        color.set(NIGHT_COLOR).lerp(Color.WHITE, intensity);
        // Dawn and dusk (intensity near 0.5) are tinted warm, up to half way.
        color.lerp(DUSK_COLOR, 2f * intensity * (1f - intensity));
        color.a = 1f;
    }
}
