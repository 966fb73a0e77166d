/*
 * A roadside prop that holds one of four lane colors: setColor stores the LaneColor and retints
 * the building, onCreated and load keep its id under "c", and copyFrom carries it over from
 * another ColorSwitch.
 */
package se.nornevan.software.trafficbuilder.roadside.props;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.roadside.Building;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;

public class ColorSwitch extends Building {

    /**
     * Each id equals its index, and load resolves saved ids against this array through
     * LaneColor.byId.
     */
    public static final LaneColor[] COLORS = new LaneColor[] {
            new LaneColor(ColorEffect.fromBytes(17,155,247,255), 0),
            new LaneColor(ColorEffect.fromBytes(110,191,120,255), 1),
            new LaneColor(ColorEffect.fromBytes(113,88,69,255), 2),
            new LaneColor(ColorEffect.fromBytes(51,51,59,255), 3)
    };
    /**
     * Starts at COLORS[0] to match the tint given to the Building constructor.
     */
    private LaneColor mColor = COLORS[0];

    public ColorSwitch(LightType type) {
        super(type, Assets.getInstance().colorSwitchLayer1,
                Assets.getInstance().colorSwitchLayer2,
                Assets.getInstance().colorSwitchLayer3,
                Assets.getInstance().colorSwitchLayer4,
                Assets.getInstance().colorSwitchLayer5, 4f, 7f, 7f, COLORS[0].getColor());

        setLayer(6);
    }

    /**
     * Keeps mColor and the tint in step, so change the color only through here.
     */
    public void setColor(LaneColor color) {
        mColor = color;
        setColor(color.getColor());
    }

    public LaneColor getColor() {
        return mColor;
    }

    @Override
    public void save(DataWriter dw) {
        super.save(dw);
        dw.put("c", Integer.valueOf(mColor.getId()));
    }

    @Override
    public void load(DataReader<Integer> dr, DataWriter dw) {
        super.load(dr, dw);
        // The id is read from dw; when "c" is missing, the current id is the default, so a new
        // switch stays on COLORS[0].
        setColor(LaneColor.findById(COLORS, dw.getInt("c", mColor.getId())));
    }

    /**
     * updateShadow runs every frame, but the shadow shows only in edit mode; the body itself is
     * drawn from drawLabel.
     */
    @Override
    public void drawFront(DrawContext dc) {
        updateShadow(dc);
        if (dc.isEditMode()) {
            drawShadow(dc, false);
        }
    }

    @Override
    public void drawLabel(DrawContext gc) {
        draw(gc);
    }

    @Override
    public void onCreated(OverlayBase other) {
        super.onCreated(other);
        if (other instanceof ColorSwitch) {
            setColor(((ColorSwitch)other).getColor());
        }
    }

}
