/*
 * Exhaust puffs of one vehicle: an actor on the vehicle's canvas group, which moves and turns it
 * with the vehicle, that while emitting sends a puff backwards from the point it turns about (its
 * position plus its origin) every 0.12 s. Like the Smoke emitter it cycles a ring of puffs: the
 * slot at the pointer is respawned and the pointer moves on, so each puff lives six intervals,
 * 0.72 s. A puff is left where it was emitted and drifts back at 20 units a second, growing from 4
 * to 10 and fading from alpha 0.5 to 0. update advances it, draw draws the puffs in the batch
 * colour times the actor's colour, and reset clears them all.
 */
package se.nornevan.software.trafficbuilder.engine.roadelement.lane.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class ExhaustEffect extends Actor {

    private static final int PUFFS = 6;
    private static final float INTERVAL = 0.12f;
    private static final float LIFETIME = PUFFS * INTERVAL;
    private static final float SPEED = 20f;
    private static final float START_SIZE = 4f;
    private static final float END_SIZE = 10f;
    private static final float START_ALPHA = 0.5f;

    private final Puff[] puffs = new Puff[PUFFS];
    /** Next slot to respawn, the oldest puff. */
    private int pointer;
    /** Time since the last puff; set back to 0, so time past the interval is dropped. */
    private float tick;
    private boolean emitting;
    private final Color batchColor = new Color();

    public ExhaustEffect() {
        for (int i = 0; i < puffs.length; i++) {
            puffs[i] = new Puff();
        }
    }

    /**
     * Switches new puffs on or off; puffs already out live on.
     */
    public void setEmitting(boolean emitting) {
        this.emitting = emitting;
    }

    /**
     * Clears every puff, so a reused vehicle starts without the smoke of its last run.
     */
    public void reset() {
        for (int i = 0; i < puffs.length; i++) {
            puffs[i].active = false;
        }
        pointer = 0;
        tick = 0;
    }

    /**
     * Emits at most one puff per call, then moves and ages every live one.
     */
    public void update(float delta) {
        tick += delta;
        if (tick >= INTERVAL) {
            Puff p = puffs[pointer];
            if (emitting) {
                // A few degrees of spread keeps the puffs off one line.
                float angle = getRotation() + 180f + (Units.random() - 0.5f) * 20f;
                p.x = getX() + getOriginX();
                p.y = getY() + getOriginY();
                p.velocityX = MathUtils.cosDeg(angle) * SPEED;
                p.velocityY = MathUtils.sinDeg(angle) * SPEED;
                p.rotation = Units.random() * 360f;
                p.age = 0;
                p.active = true;
            } else {
                p.active = false;
            }
            pointer = (pointer + 1) % puffs.length;
            tick = 0;
        }

        for (int i = 0; i < puffs.length; i++) {
            Puff p = puffs[i];
            if (p.active) {
                p.x += p.velocityX * delta;
                p.y += p.velocityY * delta;
                p.age += delta;
                if (p.age >= LIFETIME) {
                    p.active = false;
                }
            }
        }
    }

    /**
     * A puff at age 0.36, half its life, is 7 across at alpha 0.25 times the colour's alpha and
     * parentAlpha. Nothing is drawn while the actor is hidden.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!isVisible()) {
            return;
        }
        batchColor.set(batch.getColor());
        Color color = getColor();
        TextureRegion[] textures = Assets.getInstance().smokeTextures;

        for (int i = 0; i < puffs.length; i++) {
            Puff p = puffs[i];
            if (p.active) {
                float life = p.age / LIFETIME;
                float size = START_SIZE + (END_SIZE - START_SIZE) * life;
                float alpha = START_ALPHA * (1 - life);
                batch.setColor(batchColor.r * color.r, batchColor.g * color.g, batchColor.b * color.b,
                        batchColor.a * color.a * parentAlpha * alpha);
                batch.draw(textures[i % textures.length], p.x - size / 2, p.y - size / 2, size / 2, size / 2,
                        size, size, 1, 1, p.rotation);
            }
        }

        batch.setColor(batchColor);
    }

    private static class Puff {
        private boolean active;
        private float x;
        private float y;
        private float velocityX;
        private float velocityY;
        private float rotation;
        private float age;
    }
}
