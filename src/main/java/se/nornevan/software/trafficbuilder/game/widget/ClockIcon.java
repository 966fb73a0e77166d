/*
 * A small clock face showing the time of a run's clock: twelve hour marks on a circle, an hour
 * hand and a minute hand, drawn with the white pixel in the actor's colour. The hands follow the
 * clock every frame, so the icon shows the game time while the run goes on.
 */
package se.nornevan.software.trafficbuilder.game.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import se.nornevan.software.trafficbuilder.model.time.TimeModel;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class ClockIcon extends Actor {
    private static final float SIZE = 30;
    private static final int MARKS = 12;
    private static final int HOUR = 60 * 60;
    private static final int HALF_DAY = 12 * HOUR;

    private final TimeModel clock;

    public ClockIcon(TimeModel clock) {
        this.clock = clock;
        setSize(SIZE, SIZE);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float size = Math.min(getWidth(), getHeight());
        float cx = getX() + getWidth() / 2;
        float cy = getY() + getHeight() / 2;
        float mark = Math.max(1, size / 12);
        float radius = size / 2 - mark;

        for (int i = 0; i < MARKS; i++) {
            float angle = 90 - i * 360f / MARKS;
            float x = cx + com.badlogic.gdx.math.MathUtils.cosDeg(angle) * radius - mark / 2;
            float y = cy + com.badlogic.gdx.math.MathUtils.sinDeg(angle) * radius - mark / 2;
            batch.draw(Assets.getInstance().pixel, x, y, mark, mark);
        }

        // Angles run clockwise from twelve o'clock; e.g. 3:30 puts the minute hand at 180 degrees
        // and the hour hand at 105.
        long seconds = clock.getTime() % HALF_DAY;
        float minuteAngle = (seconds % HOUR) * 360f / HOUR;
        float hourAngle = seconds * 360f / HALF_DAY;
        drawHand(batch, cx, cy, radius * 0.55f, mark, hourAngle);
        drawHand(batch, cx, cy, radius * 0.85f, mark * 0.7f, minuteAngle);

        batch.setColor(Color.WHITE);
    }

    private void drawHand(Batch batch, float cx, float cy, float length, float width, float clockAngle) {
        batch.draw(Assets.getInstance().pixel, cx - width / 2, cy, width / 2, 0, width, length, 1, 1, -clockAngle);
    }
}
