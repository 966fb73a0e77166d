/*
 * Holds measurement labels for a road piece: one distance label for a straight piece, two for the
 * two legs of a curve through a middle point, and layer numbers beside both ends. Each show method
 * sets text and positions and records the active mode in mCalc. drawLabel then scales only that
 * mode's labels horizontally by the zoom, and reset sets mode 0, which drawLabel skips. Distances
 * are shown as whole metres. Midpoints are computed into one static scratch vector shared by every
 * instance, so each result must be used before the next midpoint call.
 */
package se.nornevan.software.trafficbuilder.menu.editor;

import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;

/**
 * A overlay containing labels showing the length of various things.
 */
public class DistanceLabels extends OverlayBase {

    /** Serial ID */
    private static final long serialVersionUID = -6907222317308674395L;

    /**
     * Static scratch vector for midpoints; it is shared by all instances, and a returned midpoint
     * is overwritten by the next midpointInto call.
     */
    private static final Vector2 tempVector = new Vector2();

    /** The calculation type. 0: none, 1: straight, 2: curved. */
    private int mCalc = 0;

    /**
     * All five labels share the label style and start as "0" until a show method sets their text.
     */
    private final com.badlogic.gdx.scenes.scene2d.ui.Label mStraightLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("0", Assets.getInstance().labelStyle);
    private final com.badlogic.gdx.scenes.scene2d.ui.Label mCurvedLabelA = new com.badlogic.gdx.scenes.scene2d.ui.Label("0", Assets.getInstance().labelStyle);
    private final com.badlogic.gdx.scenes.scene2d.ui.Label mCurvedLabelB = new com.badlogic.gdx.scenes.scene2d.ui.Label("0", Assets.getInstance().labelStyle);
    private final com.badlogic.gdx.scenes.scene2d.ui.Label mLayerStartLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("0", Assets.getInstance().labelStyle);
    private final com.badlogic.gdx.scenes.scene2d.ui.Label mLayerEndLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("0", Assets.getInstance().labelStyle);

    
    
    public DistanceLabels() {
        super(null);

        mStraightLabel.setSize(50f, 50f);
        // Alignment 1 is libGDX Align.center, so the text centres in the 50×50 box that the show
        // methods centre on a midpoint.
        mStraightLabel.setAlignment(1);

        mCurvedLabelA.setSize(50f, 50f);
        mCurvedLabelA.setAlignment(1);

        mCurvedLabelB.setSize(50f, 50f);
        mCurvedLabelB.setAlignment(1);

        mLayerStartLabel.setSize(50f, 1f);
        // Alignment 8 is Align.left; with a height of 1, the layer number starts at its anchor
        // point just right of the endpoint.
        mLayerStartLabel.setAlignment(8);

        mLayerEndLabel.setSize(50f, 1f);
        mLayerEndLabel.setAlignment(8);

    }


    public void showStraight(final Vector2 start,
                             final Vector2 end,
                             final int startLayer,
                             final int endLayer) {

        mCalc = 1;
        // Subtracting half the label's size from the midpoint centres the 50×50 box on it.
        Vector2 mid = Geometry.midpointInto(start, end, tempVector);
        float d = Geometry.distance(start, end);
        // Converts world distance to centimetres, divides by 100 for metres and rounds to the
        // nearest whole metre; for example, 1249 cm gives 12.49, which rounds to 12 and shows as
        // "12m".
        mStraightLabel.setText(Math.round(Units.toCentimeters((double) d)/100d) +"m");
        mStraightLabel.setPosition(
            mid.x - mStraightLabel.getWidth()/2f,
            mid.y - mStraightLabel.getHeight()/2f
        );

        placeLayerLabels(start, end, startLayer, endLayer);
    }
    
    
    public void showCurved(final Vector2 start,
                           final Vector2 middle,
                           final Vector2 end,
                           final int startLayer,
                           final int endLayer) {

        mCalc = 2;
        // Each leg (start to middle, middle to end) gets its own straight-line length at its own
        // midpoint; no length along the curve itself is computed here.
        Vector2 mid = Geometry.midpointInto(start, middle, tempVector);
        float d = Geometry.distance(start, middle);
        mCurvedLabelA.setText(Math.round(Units.toCentimeters((double) d)/100d) +"m");
        mCurvedLabelA.setPosition(
                mid.x - mCurvedLabelA.getWidth()/2f,
                mid.y - mCurvedLabelA.getHeight()/2f
        );

        // Reuses tempVector, overwriting the first midpoint, which no longer matters because label
        // A's position is already set.
        mid = Geometry.midpointInto(middle, end, tempVector);
        d = Geometry.distance(middle, end);
        mCurvedLabelB.setText(Math.round(Units.toCentimeters((double) d)/100d) +"m");
        mCurvedLabelB.setPosition(
            mid.x - mCurvedLabelB.getWidth()/2f,
            mid.y - mCurvedLabelB.getHeight()/2f
        );

        // Layer labels go at the real start and end points, not at the middle point.
        placeLayerLabels(start, end, startLayer, endLayer);
    }


    public void showStraightWithLength(final Vector2 start,
                                       final Vector2 end,
                                       final int startLayer,
                                       final int endLayer,
                                       final RoadElement element) {

        mCalc = 1;
        Vector2 mid = Geometry.midpointInto(start, end, tempVector);
        // Shows the element's own length instead of the straight-line gap between the endpoints,
        // while the label is still centred on the chord midpoint.
        float d = element.getLength();
        mStraightLabel.setText(Math.round(Units.toCentimeters((double) d)/100d) +"m");
        mStraightLabel.setPosition(
            mid.x - mStraightLabel.getWidth()/2f,
            mid.y - mStraightLabel.getHeight()/2f
        );

        placeLayerLabels(start, end, startLayer, endLayer);
    }


    private void placeLayerLabels(final Vector2 start,
                                  final Vector2 end,
                                  final int startLayer,
                                  final int endLayer) {

        // Each layer number sits 7 units right of its endpoint, at the same height.
        mLayerStartLabel.setText(String.valueOf(startLayer));
        mLayerStartLabel.setPosition(
            start.x + 7,
            start.y
        );

        mLayerEndLabel.setText(String.valueOf(endLayer));
        mLayerEndLabel.setPosition(
            end.x + 7,
            end.y
        );
    }


    public void reset() {
        // Only the mode changes; label text and positions stay until the next show call.
        mCalc = 0;
    }


    @Override
    public void drawLabel(DrawContext context) {

        // Mode 0 matches no case, so nothing is scaled after reset. Only x is scaled by the zoom
        // while y stays 1, and the layer labels are scaled only when Game.layersEnabled is set.
        switch (mCalc) {
            case 1:
                mStraightLabel.setScale(context.getZoom(), 1f);

                if (Game.layersEnabled) {
                    mLayerStartLabel.setScale(context.getZoom(), 1f);
                    mLayerEndLabel.setScale(context.getZoom(), 1f);
                }
                break;
            case 2:
                mCurvedLabelA.setScale(context.getZoom(), 1f);
                mCurvedLabelB.setScale(context.getZoom(), 1f);

                if (Game.layersEnabled) {
                    mLayerStartLabel.setScale(context.getZoom(), 1f);
                    mLayerEndLabel.setScale(context.getZoom(), 1f);
                }
                break;
        }
    }

    /**
     * These overlay hooks are left empty here.
     */
    @Override public void updateOnScreen(float x, float y, float width, float height) {}

    @Override public void setPlaying(boolean selected) {}

    @Override public void update(float alpha) {}
}
