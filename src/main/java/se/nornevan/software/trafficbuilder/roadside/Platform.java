/*
 * Describes a raised platform as a road piece. Its outline is four segments and it also has one
 * deck arc and four junctions, all added once in the constructor. Bounds are a fixed square around
 * its position, speed and active-state changes are ignored, and the back and front passes each
 * prepare the context before drawing.
 */
package se.nornevan.software.trafficbuilder.roadside;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.Road;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Platform extends Road {

    public Platform(LightType lightType) {
        super(lightType);

        // The segments form a closed rectangle 182 by 54 around the origin, each starting where
        // the previous one ends.
        setSides(new Segment[]{

                new Segment(Assets.getInstance().platformLongSide, Assets.getInstance().platformLongSideTop, -91, 27, 91, 27, 21),
                new Segment(Assets.getInstance().platformShortSide, Assets.getInstance().platformShortSideTop, 91, 27, 91, -27, 21),
                new Segment(Assets.getInstance().platformLongSide, Assets.getInstance().platformLongSideTop, 91, -27, -91, -27, 21),
                new Segment(Assets.getInstance().platformShortSide, Assets.getInstance().platformShortSideTop, -91, -27, -91, 27, 21)
        });

        // The deck spans from (-113, -27) to (113, 27), wider than the outline.
        setTops(new Arc[]{new Arc(Assets.getInstance().platformDeck, Assets.getInstance().platformDeckTop, -113, -27, 113, 27, 21)});

        setShadows(new Road.Junction[]{new Road.Junction(),
                new Road.Junction(),
                new Road.Junction(),
                new Road.Junction()});


        setLayer(24);
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        // Overwrites whatever the base class computed with a 400 by 400 box centred on the
        // position.
        mBoundingBox.set(getX() - 200, getY() - 200, 400, 400);
    }

    /**
     * Left empty, so activation has no effect on a platform.
     */
    @Override
    public void setPlaying(boolean active) {
    }

    @Override
    public void drawBack(DrawContext dc) {
        // The back pass draws the body and the front pass draws the core, each after its own
        // prepare call.
        dc.resetColor();

        drawShadows(dc);
    }

    @Override
    public void drawFront(DrawContext dc) {
        dc.resetColor();
        draw(dc);
    }

    @Override
    public BoundingBox getBounds() {
        return mBoundingBox;
    }

    @Override
    public void update(float speed) {
    }
}
