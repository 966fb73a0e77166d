package se.nornevan.software.trafficbuilder.menu.editor;

import com.badlogic.gdx.math.l;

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
     * Static, so it is shared by all instances and not part of the serialized state. Every
     * midpoint call reuses it, and the returned point is read right away.
     */
    private static final l tempVector = new l();

    /** The calculation type. 0: none, 1: straight, 2: curved. */
    private int mCalc = 0;

    private final com.badlogic.gdx.f.a.a.c mStraightLabel = new com.badlogic.gdx.f.a.a.c("0", Assets.get().labelStyle);
    private final com.badlogic.gdx.f.a.a.c mCurvedLabelA = new com.badlogic.gdx.f.a.a.c("0", Assets.get().labelStyle);
    private final com.badlogic.gdx.f.a.a.c mCurvedLabelB = new com.badlogic.gdx.f.a.a.c("0", Assets.get().labelStyle);
    private final com.badlogic.gdx.f.a.a.c mLayerStartLabel = new com.badlogic.gdx.f.a.a.c("0", Assets.get().labelStyle);
    private final com.badlogic.gdx.f.a.a.c mLayerEndLabel = new com.badlogic.gdx.f.a.a.c("0", Assets.get().labelStyle);

    
    
    public DistanceLabels() {
        super(null);

        mStraightLabel.c(50f, 50f);
        mStraightLabel.a(1);

        mCurvedLabelA.c(50f, 50f);
        mCurvedLabelA.a(1);

        mCurvedLabelB.c(50f, 50f);
        mCurvedLabelB.a(1);

        mLayerStartLabel.c(50f, 1f);
        mLayerStartLabel.a(8);

        mLayerEndLabel.c(50f, 1f);
        mLayerEndLabel.a(8);

    }


    public void showStraight(final l start,
                             final l end,
                             final int startLayer,
                             final int endLayer) {

        mCalc = 1;
        l mid = Geometry.midpoint(start, end, tempVector);
        float d = Geometry.distance(start, end);
        // The length goes to centimetres, is divided by 100 and rounded to whole metres. For
        // example, 1234 cm gives 12.34, shown as "12m", and 1250 cm gives 12.5, which rounds up to
        // "13m".
        mStraightLabel.a(Math.round(Units.toCentimeters((double) d)/100d) +"m");
        mStraightLabel.a(
            mid.x_2 - mStraightLabel.k()/2f,
            mid.y_2 - mStraightLabel.l()/2f
        );

        placeLayerLabels(start, end, startLayer, endLayer);
    }
    
    
    public void showCurved(final l start,
                           final l middle,
                           final l end,
                           final int startLayer,
                           final int endLayer) {

        // A curve shows two lengths, start to middle and middle to end, each at its own segment's
        // midpoint, not one total.
        mCalc = 2;
        l mid = Geometry.midpoint(start, middle, tempVector);
        float d = Geometry.distance(start, middle);
        mCurvedLabelA.a(Math.round(Units.toCentimeters((double) d)/100d) +"m");
        mCurvedLabelA.a(
                mid.x_2 - mCurvedLabelA.k()/2f,
                mid.y_2 - mCurvedLabelA.l()/2f
        );

        // The scratch vector is reused here. The first label has already been placed, so
        // overwriting its midpoint does no harm.
        mid = Geometry.midpoint(middle, end, tempVector);
        d = Geometry.distance(middle, end);
        mCurvedLabelB.a(Math.round(Units.toCentimeters((double) d)/100d) +"m");
        mCurvedLabelB.a(
            mid.x_2 - mCurvedLabelB.k()/2f,
            mid.y_2 - mCurvedLabelB.l()/2f
        );

        placeLayerLabels(start, end, startLayer, endLayer);
    }


    public void showStraightWithLength(final l start,
                                       final l end,
                                       final int startLayer,
                                       final int endLayer,
                                       final RoadElement element) {

        mCalc = 1;
        l mid = Geometry.midpoint(start, end, tempVector);
        // The text uses the element's own length instead of the straight distance, but the label
        // still sits at the straight midpoint between start and end.
        float d = element.getLength();
        mStraightLabel.a(Math.round(Units.toCentimeters((double) d)/100d) +"m");
        mStraightLabel.a(
            mid.x_2 - mStraightLabel.k()/2f,
            mid.y_2 - mStraightLabel.l()/2f
        );

        placeLayerLabels(start, end, startLayer, endLayer);
    }


    private void placeLayerLabels(final l start,
                                  final l end,
                                  final int startLayer,
                                  final int endLayer) {

        // Layer numbers are shown as plain integers, 7 units to the right of each endpoint.
        mLayerStartLabel.a(String.valueOf(startLayer));
        mLayerStartLabel.a(
            start.x_2 + 7,
            start.y_2
        );

        mLayerEndLabel.a(String.valueOf(endLayer));
        mLayerEndLabel.a(
            end.x_2 + 7,
            end.y_2
        );
    }


    /**
     * Only the mode is cleared; the labels keep their last text and position, and applyZoom stops
     * scaling any of them.
     */
    public void reset() {
        mCalc = 0;
    }


    @Override
    public void applyZoom(DrawContext context) {

        switch (mCalc) {
            case 1:
                mStraightLabel.a(context.getScale(), 1f);

                // The layer labels are only scaled when layers are enabled.
                if (Game.layersEnabled) {
                    mLayerStartLabel.a(context.getScale(), 1f);
                    mLayerEndLabel.a(context.getScale(), 1f);
                }
                break;
            case 2:
                mCurvedLabelA.a(context.getScale(), 1f);
                mCurvedLabelB.a(context.getScale(), 1f);

                if (Game.layersEnabled) {
                    mLayerStartLabel.a(context.getScale(), 1f);
                    mLayerEndLabel.a(context.getScale(), 1f);
                }
                break;
        }
    }

    /**
     * Bounds, selection and alpha are ignored for this overlay; the labels are placed only by the
     * show methods.
     */
    @Override public void setBounds(float x, float y, float width, float height) {}

    @Override public void setSelected(boolean selected) {}

    @Override public void setAlpha(float alpha) {}
}
