/*
 * A light node with no road of its own: the pole light standing at one end of a signalled
 * crosswalk. It is placed at a node of the crossing, set off to the side and turned to face the
 * crossing, shows the colour of the signal it shares with the other end, and draws itself in three
 * passes: the pole base, the lamp on top and, at night, the glow.
 */
package se.nornevan.software.trafficbuilder.road.node;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import se.nornevan.software.trafficbuilder.draw.RoadSegmentState;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;

public class DummyController extends RoadNode {
    private static final float LAMP_SIZE = 12f;
    private static final float GLOW_SIZE = 40f;

    private boolean enabled = true;
    /** Offset of the pole from the node: back against the facing direction, and to its right. */
    private int offsetBack;
    private int offsetSide;
    /** Facing direction in degrees. */
    private float rotation;

    public DummyController() {
        super(RoadElementType.DUMMY_LIGHT_NODE);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setOffset(int back, int side) {
        this.offsetBack = back;
        this.offsetSide = side;
    }

    public void setRotation(float degrees) {
        this.rotation = degrees;
    }

    /** Moves the light onto the given node. */
    public void setPosition(RoadNode node) {
        this.x = node.x;
        this.y = node.y;
    }

    /** Pole position: the node moved back from the crossing and out to the right side of it. */
    private float poleX() {
        return x - MathUtils.cosDeg(rotation) * offsetBack + MathUtils.cosDeg(rotation - 90f) * offsetSide;
    }

    private float poleY() {
        return y - MathUtils.sinDeg(rotation) * offsetBack + MathUtils.sinDeg(rotation - 90f) * offsetSide;
    }

    private boolean isShown() {
        return enabled && isLight() && getLight() != null;
    }

    public void drawBase(DrawContext context, RoadElement segment) {
        if (!isShown()) {
            return;
        }
        TextureRegion pole = Assets.getInstance().poleTexture;
        float w = pole.getRegionWidth();
        float h = pole.getRegionHeight();
        Batch batch = context.getBatch();
        batch.setColor(Color.WHITE);
        batch.draw(pole, poleX() - w / 2, poleY() - h / 2, w / 2, h / 2, w, h, 1f, 1f, rotation);
    }

    public void drawTop(DrawContext context, RoadElement segment) {
        if (!isShown()) {
            return;
        }
        Batch batch = context.getBatch();
        batch.setColor(getLight().getColor());
        batch.draw(Assets.getInstance().baseTexture, poleX() - LAMP_SIZE / 2, poleY() - LAMP_SIZE / 2,
                LAMP_SIZE / 2, LAMP_SIZE / 2, LAMP_SIZE, LAMP_SIZE, 1f, 1f, rotation);
        batch.setColor(Color.WHITE);
    }

    public void drawOverlay(DrawContext context, RoadElement segment) {
        if (!isShown() || context.isDaylight() || getLight().isDisabled()) {
            return;
        }
        Batch batch = context.getBatch();
        Color c = getLight().getColor();
        batch.setColor(c.r, c.g, c.b, 0.6f);
        batch.draw(Assets.getInstance().glowTexture, poleX() - GLOW_SIZE / 2, poleY() - GLOW_SIZE / 2,
                GLOW_SIZE, GLOW_SIZE);
        batch.setColor(Color.WHITE);
    }
}
