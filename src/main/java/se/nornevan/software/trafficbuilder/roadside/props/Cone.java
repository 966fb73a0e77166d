/*
 * Draws a cone through the shared wiresGroup code and adds a choice of four colours that is kept
 * across copies and saves. Every colour change goes through setColor, so the stored LaneColor and
 * the tint held by wiresGroup stay the same. The colour's id is saved under key "c" and looked up
 * again in COLORS on read.
 */
package se.nornevan.software.trafficbuilder.roadside.props;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.core.objects.roadside.wiresGroup;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Cone extends wiresGroup {

    /**
     * Each entry's id equals its position, and readState resolves saved ids against these entries,
     * so ids already written to state must keep their meaning if entries are added or reordered.
     */
    public static final LaneColor[] COLORS = new LaneColor[] {
        new LaneColor(ColorEffect.fromBytes(17, 155, 247, 255), 0),
        new LaneColor(ColorEffect.fromBytes(110, 191, 120, 255), 1),
        new LaneColor(ColorEffect.fromBytes(113, 88, 69,255), 2),
        new LaneColor(ColorEffect.fromBytes(51, 51, 59, 255), 3)
    };

    private LaneColor mColor;

    public Cone(LightType world) {
        super(
                world,
                Assets.getInstance().coneBase,
                Assets.getInstance().coneShadowLeft, Assets.getInstance().coneShadowRight,
                Assets.getInstance().coneBodyLeft, Assets.getInstance().coneBodyRight, 4f, 21f, 12f, COLORS[0].getColor());
        // Matches the tint passed to the constructor above, so getColor and the first draw agree
        // before setColor is ever called.
        mColor = COLORS[0];

        setLayer(6);
    }

    public void setColor(LaneColor color) {
        mColor = color;
        setTint(mColor.getColor());
    }

    public LaneColor getColor() {
        return mColor;
    }

    @Override
    public void writeState(DataWriter data) {
        super.writeState(data);

        data.put("c", Integer.valueOf(mColor.getId()));
    }

    @Override
    public void readState(DataReader<Integer> is, DataWriter state) {
        super.readState(is, state);

        // If "c" is missing, the current colour's id is used, leaving the colour unchanged;
        // setColor then reapplies the tint either way.
        setColor(LaneColor.findById(COLORS, state.getInt("c", mColor.getId())));
    }

    @Override
    public void drawOverlay(DrawContext dc) {
        drawGround(dc);

        if (dc.shadowsEnabled()) {
            drawShadow(dc, false);
        }
    }

    @Override
    public void drawBase(DrawContext dc) {
        drawUpright(dc);
    }

    @Override
    public void copyFrom(OverlayBase source) {
        super.copyFrom(source);

        if (source instanceof Cone) {
            setColor(((Cone) source).getColor());
        }
    }
}
