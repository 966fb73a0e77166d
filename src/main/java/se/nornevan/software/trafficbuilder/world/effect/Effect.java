/*
 * A short text that floats up from a point of the map, such as the points or the share of the
 * target a vehicle has just won or cost. It rises 20 units a second for 1.5 s, at full colour for
 * the first half and fading to nothing over the second, then reports isFinished. Effects are
 * pooled (PoolRegistry's track pool hands them out): acquire starts one afresh, and update gives
 * it back to the pool once it is finished, so the screen only drops it from its list.
 */
package se.nornevan.software.trafficbuilder.world.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;

import se.nornevan.software.trafficbuilder.pool.PoolSupport;
import se.nornevan.software.trafficbuilder.pool.Poolable;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Effect implements Poolable {

    /** Points won at a goal: green. */
    public static final Color SCORE = new Color(0.35f, 1f, 0.35f, 1f);
    /** A share of the target score, won or lost: yellow. */
    public static final Color PERCENT = new Color(1f, 0.9f, 0.3f, 1f);
    /** Points lost in a crash: red. */
    public static final Color POINTS = new Color(1f, 0.3f, 0.25f, 1f);

    private static final float LIFETIME = 1.5f;
    private static final float RISE_SPEED = 20f;

    private final PoolSupport poolSupport = new PoolSupport();
    private final Color color = new Color(Color.WHITE);
    private final Color fontColor = new Color();
    private String text = "";
    private float x;
    private float y;
    private float age;

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * The point the text starts from; it is centred on x with its top line at y.
     */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setColor(Color color) {
        this.color.set(color);
    }

    public void update(float delta) {
        if (!isFinished()) {
            age += delta;
            if (isFinished()) {
                release();
            }
        }
    }

    public boolean isFinished() {
        return age >= LIFETIME;
    }

    /**
     * At age 1.125 the text is 22.5 above its start at half its colour's alpha.
     */
    public void draw(Batch batch) {
        if (isFinished()) {
            return;
        }
        float half = LIFETIME / 2;
        float alpha = age <= half ? 1f : 1f - (age - half) / half;

        BitmapFont font = Assets.getInstance().labelStyle.font;
        fontColor.set(font.getColor());
        font.setColor(color.r, color.g, color.b, color.a * alpha);
        font.draw(batch, text, x, y + age * RISE_SPEED, 0, Align.center, false);
        font.setColor(fontColor);
    }

    /**
     * Taken from the pool: starts again from age 0.
     */
    @Override
    public void acquire() {
        poolSupport.acquire();
        age = 0;
    }

    @Override
    public void release() {
        poolSupport.release();
    }

    @Override
    public boolean isAvailable() {
        return poolSupport.isAvailable();
    }
}
