/*
 * SegmentChain of one spark wagon and a length-1 Terminal, with two rotor sprites that spin in
 * opposite directions and a ring of 12 sparks left at the front. Each step turns the rotors by 440
 * degrees per second and, every 0.2 s, writes a new spark into the oldest slot at the current
 * front position. drawSprites draws the active sparks, then the rotors, before the chain's
 * sprites, and only on the lead's layer. start deactivates every spark so a reused vehicle shows
 * none from its previous run.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.game.graphics.SpritePart;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.widget.SpriteLayer;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

public class SparkChain extends SegmentChain {
    private final Spark[] sparks = new Spark[12];
    /**
     * Next slot to overwrite, which is also the oldest spark.
     */
    private int sparkIndex = 0;
    /**
     * Time since the last spark; reset to 0 rather than reduced, so any time past 0.2 s is
     * dropped.
     */
    private float sparkTimer = 0;
    private final SpriteLayer leftRotor;
    private final SpritePart leftRotorPart;
    private final SpriteLayer rightRotor;
    private final SpritePart rightRotorPart;

    public SparkChain(
            VehicleKind p_type,
            TileInfo p_info,
            RenderContext p_parentNode,
            SpawnLane p_lane) {
        super(p_type, p_info, p_parentNode, p_lane);

        for (int i = 0; i < sparks.length; i++) {
            sparks[i] = new Spark();
        }

        leftRotor = new SpriteLayer(Assets.getInstance().rotorRegion);
        // Moves the sprite so its centre is at its own position and puts the origin at that
        // centre, so rotate spins it about the centre.
        leftRotor.setPosition(-leftRotor.getWidth() / 2.0f, -leftRotor.getHeight() / 2.0f);
        leftRotor.setOrigin(-leftRotor.getX(), -leftRotor.getY());
        leftRotorPart = new SpritePart(leftRotor, p_info.getDirection() - p_info.getColumnCount() - 1, 7.0f);
        canvas.addActor(leftRotorPart);

        rightRotor = new SpriteLayer(Assets.getInstance().rotorRegion);
        rightRotor.setPosition(-rightRotor.getWidth() / 2.0f, -rightRotor.getHeight() / 2.0f);
        rightRotor.setOrigin(-rightRotor.getX(), -rightRotor.getY());
        rightRotorPart = new SpritePart(rightRotor, p_info.getDirection() - p_info.getColumnCount() - 1, -7.0f);
        canvas.addActor(rightRotorPart);

        // Random start angles keep rotors on different chains out of step.
        leftRotor.rotateBy(MathUtil.random() * 360);
        rightRotor.rotateBy(360 * MathUtil.random());

        speedFactor = 0;

        // The one-argument setSegments marks the Terminal, the last link, as reversed.
        setSegments(new SegmentChain.ChainLink[]{
                new SegmentChain.ChainLink(Assets.getInstance().sparkWagonInfo, p_parentNode),
                new Terminal(1)
        });
    }

    @Override
    public void start(Track p_track) {
        super.start(p_track);
        for (int i = 0; i < sparks.length; i++) {
            sparks[i].active = false;
        }
    }

    @Override
    public void step(float p_delta) {
        super.step(p_delta);

        leftRotor.rotateBy(-p_delta * 440);
        rightRotor.rotateBy(p_delta * 440);

        sparkTimer += p_delta;
        // At 60 frames per second a spark is written about every 12 frames; with 12 slots, each
        // slot is reused after about 2.4 s.
        if (sparkTimer >= 0.2f) {
            Spark spark = sparks[sparkIndex];
            spark.sparkX = getFrontPosition().x;
            spark.sparkY = getFrontPosition().y;
            spark.sparkRotation = MathUtil.random() * 360f;
            spark.active = true;
            sparkIndex = (sparkIndex + 1) % sparks.length;
            sparkTimer = 0;
        }
    }

    @Override
    public void drawSprites(int p_lightingType, DrawContext p_draw) {
        if (isEngineOnLayer(p_lightingType)) {
            // Sparks are drawn with this colour; it is reset before the rotors.
            p_draw.setColor(0, 0, 0, 1);

            for (int i = 0; i < sparks.length; i++) {
                Spark spark = sparks[i];
                if (spark.active) {
                    spark.draw(p_draw, i);
                }
            }

            p_draw.resetColor();

            leftRotor.draw(p_draw.getBatch(), 1);
            rightRotor.draw(p_draw.getBatch(), 1);
        }

        super.drawSprites(p_lightingType, p_draw);
    }

    private class Spark {
        private float sparkX;
        private float sparkY;
        private float sparkRotation;
        private boolean active;

        public void draw(DrawContext p_draw, int p_index) {
            final float LIFETIME = 0.2f;

            // t falls from 1 to 0 across the current 0.2 s interval.
            float t = (LIFETIME - sparkTimer) / LIFETIME;
            // a is the spark's age in intervals. With sparkIndex 5, p_index 3 and sparkTimer 0.1,
            // t is 0.5 and a is 1.5; when p_index is at or past sparkIndex, 12 is added to wrap.
            float a = sparkIndex > p_index ? sparkIndex - p_index - t : sparkIndex - p_index - t + sparks.length;
            // Continuing the example, p is 1 - 1.5/12 = 0.875, giving an alpha of 0.875 × 0.2 =
            // 0.175. The newest spark right after emission has a of 0, so p is 1.
            float p = 1 - a / (float) sparks.length;
            if (p > 0) {
                p_draw.setAlpha(p * LIFETIME);
                p_draw.getBatch().draw(
                        Assets.getInstance().sparkRegion,
                        sparkX - 15,
                        sparkY - 15,
                        15,
                        15,
                        30,
                        30,
                        1, 1, sparkRotation);
            }
        }
    }
}
