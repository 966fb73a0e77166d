/*
 * An edit-mode marker that draws an arrow mirrored by the traffic side, plus an icon in the label
 * pass; its hit box is a fixed span around the position, rebuilt after loading, and rotation and
 * playback are ignored.
 */
package se.nornevan.software.trafficbuilder.roadside.props;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;

public class DirectionIndicator extends OverlayBase {
    public DirectionIndicator(LightType type) {
        super(type);
        setLayer(6);
    }

    @Override
    public void drawFront(DrawContext dc) {

        if (dc.isEditMode()) {
            dc.beginSprites();
            dc.resetColor();

            // With traffic side 1 the body starts at x + 4 with size -4 and the head at x + 14
            // with -10; with side -1 they move to x - 4 and x - 14 with positive sizes, flipping
            // the arrow.
            dc.getBatch().draw(Assets.getInstance().directionArrowBody, getX() + 4 * dc.getEnvironment().getTrafficSide(), getY() - 10, -4 * dc.getEnvironment().getTrafficSide(), 20);
            if (dc.getEnvironment().getTrafficSide() > 0) {
                dc.getBatch().draw(Assets.getInstance().directionArrowHead, getX() + 4 * dc.getEnvironment().getTrafficSide() + 10, getY() - 10, -10, 20);

            } else {
                dc.getBatch().draw(Assets.getInstance().directionArrowHead, getX() + 4 * dc.getEnvironment().getTrafficSide() - 10, getY() - 10, 10, 20);

            }
        }
    }

    @Override
    public void drawLabel(DrawContext gc) {
        gc.resetColor();

        gc.getBatch().draw(Assets.getInstance().directionIcon, x - 10, y - 14);
    }

    @Override
    public void updateBounds() {
        super.updateBounds();

        // A 60 by 40 span around the position that rotation never changes.
        mBoundingBox.set(x - 30, y - 20, 60, 40);
    }

    @Override
    public BoundingBox getBounds() {
        return mBoundingBox;
    }

    @Override
    public boolean canCollideWith(int level) {
        return true;
    }

    @Override
    public void update(float deltaAngle) {

    }

    @Override
    public void load(DataReader<Integer> dr, DataWriter dw) {
        super.load(dr, dw);
        // Rebuilt here so the box follows x and y after super.load.
        updateBounds();
    }

    @Override
    public void setPlaying(boolean playing) {

    }
}
