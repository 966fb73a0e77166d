/*
 * A placeholder shown where content is still loading: eight dots on a circle, the brightest one
 * running round once a second. Given a flat size (less than 16 high), it is drawn as a plain
 * separator line instead.
 */
package se.nornevan.software.trafficbuilder.game.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Divider extends Actor {
    private static final int DOTS = 8;
    private static final float MIN_SPINNER_SIZE = 16;

    private float time;

    public Divider() {
        this(64, 64);
    }

    public Divider(float width, float height) {
        setSize(width, height);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time = (time + delta) % 1f;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        float alpha = color.a * parentAlpha;

        if (getHeight() < MIN_SPINNER_SIZE) {
            batch.setColor(color.r, color.g, color.b, alpha * 0.5f);
            batch.draw(Assets.getInstance().pixel, getX(), getY(), getWidth(), getHeight());
            batch.setColor(Color.WHITE);
            return;
        }

        float size = Math.min(getWidth(), getHeight());
        float dot = size / 8;
        float radius = size / 2 - dot;
        float cx = getX() + getWidth() / 2;
        float cy = getY() + getHeight() / 2;
        int lead = (int) (time * DOTS);
        for (int i = 0; i < DOTS; i++) {
            // Dots behind the leading one fade out; angles run clockwise from the top.
            int age = (lead - i + DOTS) % DOTS;
            float angle = 90 - i * 360f / DOTS;
            float x = cx + MathUtils.cosDeg(angle) * radius - dot / 2;
            float y = cy + MathUtils.sinDeg(angle) * radius - dot / 2;
            batch.setColor(color.r, color.g, color.b, alpha * (1f - age / (float) DOTS));
            batch.draw(Assets.getInstance().pixel, x, y, dot, dot);
        }
        batch.setColor(Color.WHITE);
    }
}
