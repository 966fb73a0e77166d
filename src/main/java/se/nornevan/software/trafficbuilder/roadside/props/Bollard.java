/*
 * Draws a bollard through the shared wiresGroup code with one of four selectable colours, kept
 * across copies and saves. The chosen LaneColor is stored in mColor and pushed to the base class
 * as a tint by setColor. writeState stores its id under "c", and readState resolves that id in
 * COLORS, falling back to the current colour.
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

public class Bollard extends wiresGroup {

    /**
     * Ids 0 to 3 match array positions and are what writeState stores; the last entry uses a
     * library colour constant rather than ColorEffect.rgba.
     */
    public static final LaneColor[] COLORS = new LaneColor[] {
        new LaneColor(ColorEffect.fromBytes(216, 32, 4, 255), 0),
        new LaneColor(ColorEffect.fromBytes(226, 201, 0, 255), 1),
        new LaneColor(ColorEffect.fromBytes(51, 51, 59,255), 2),
        new LaneColor(com.badlogic.gdx.graphics.Color.WHITE, 3)
    };

    private LaneColor mColor;

    public Bollard(LightType world) {
        super(
                world,
                Assets.getInstance().bollardBase,
                Assets.getInstance().bollardShadowLeft, Assets.getInstance().bollardShadowRight,
                Assets.getInstance().bollardBodyLeft, Assets.getInstance().bollardBodyRight, 7f, 11f, 11f, COLORS[0].getColor());

        // Kept in step with the COLORS[0] tint passed to the constructor; otherwise mColor changes
        // only in setColor, which also updates the tint.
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

        if (source instanceof Bollard) {
            // Passes the source's LaneColor object through setColor so this bollard's tint is
            // updated, not just the field.
            setColor(((Bollard) source).getColor());
        }
    }
}
