/*
 * One square of the busy indicator: a translucent square of the given size that turns about its
 * centre at the given speed in degrees per second. Nested squares of different sizes and speeds
 * make the spinning loading mark.
 */
package se.nornevan.software.trafficbuilder.ui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class RowButton extends Actor {
    private static final float ALPHA = 0.25f;

    private final float degreesPerSecond;

    public RowButton(float size, float degreesPerSecond) {
        this.degreesPerSecond = degreesPerSecond;
        setSize(size, size);
        setOrigin(size / 2, size / 2);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        setRotation((getRotation() + degreesPerSecond * delta) % 360f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha * ALPHA);
        batch.draw(Assets.getInstance().pixel, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                1f, 1f, getRotation());
        batch.setColor(Color.WHITE);
    }
}
