/*
 * Rail track element that draws itself in stages, choosing textures and tints by how its rank
 * compares with the current zoom level, and can overlay a driving-path mesh. The path is sampled
 * along the track curve into triangle arrays on first draw and cached in points. Each stage draws
 * the first node only when this track owns it. Link changes refresh the light of each owned end
 * node from the showPath flag of the linked tracks. The state value serves as the speed limit and
 * is saved, loaded and copied together with showPath.
 */
package se.nornevan.software.trafficbuilder.traffic.train;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.storage.data.io.DataWriter;
import se.storage.data.io.DataReader;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.controlled.ramp.WeightedPoint;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.road.node.LabelledElement;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class TrainCar extends ColorModel implements LabelledElement {

    /**
     * Shared scratch objects used only within buildPath; they carry nothing between calls.
     */
    private static final WeightedPoint pathSample = new WeightedPoint ();
    private static final Vector2 tmpVec = new Vector2 ();

    private static final VehicleClass.VehicleKind[] supportedTypes = {
            VehicleClass.VehicleKind.COMMUTER_TRAIN,
            VehicleClass.VehicleKind.FREIGHT_TRAIN
    };

    /**
     * Cached path mesh, one vertex array per sampled segment.
     */
    private final List<float[]> points = new ArrayList<> ();
    private boolean showPath;
    private int state;

    public TrainCar (RoadElementType type) {
        super (type);
        showPath = true;
        // The starting speed limit is the type's cell length.
        state = type.getCellLength ();
        setWidth (36);
    }

    @Override
    public int getWidthValue () {
        // The path mesh is six units wider than the track: 42 with the width of 36 set in the
        // constructor.
        return getWidth () + 6;
    }

    @Override
    public void onEnter (DrawContext ctx) {
        // On the zoom level the track texture is drawn untinted; below it the plain texture gets
        // the highlight tint, and above it gray.
        if (getDirection () == 0) {
            ctx.resetColor ();
            super.drawBackground (Assets.getInstance ().trackTexture, ctx);
        } else {
            if (getDirection () < 0) {
                ctx.setColor (Assets.highlightColor);
            } else {
                ctx.setColor (Color.GRAY);
            }
            super.drawBackground (Assets.getInstance ().trackPlainTexture, ctx);
        }
    }

    @Override
    public void onExit (DrawContext ctx) {
        // Detail is drawn only at or below the zoom level; tracks above it get none.
        if (getDirection () == 0) {
            ctx.resetColor ();
            super.drawBackground (Assets.getInstance ().trackDetailTexture, ctx);
        } else {
            if (getDirection () < 0) {
                ctx.resetColor ();
                super.drawBackground (Assets.getInstance ().trackDetailTexture, ctx);
            }
        }
    }

    @Override
    public void onConnect (DrawContext ctx) {
        super.drawBackground (Assets.getInstance ().trackBedTexture, ctx);
    }

    @Override
    public void onTrigger (DrawContext ctx) {
        if (getChangeListener () != null) {
            getChangeListener ().drawShadows (ctx.getBatch (), 1, ctx);
        }
        // Only the segment a node names as its own draws that node, so a node shared by linked
        // tracks is drawn once per stage.
        if (getFirstNode ().getSegment () == this) {
            getFirstNode ().drawTrigger (ctx, null);
        }
    }

    @Override
    public void onRender (DrawContext ctx) {
        if (getChangeListener () != null) {
            getChangeListener ().drawSides (ctx.getBatch (), 1, ctx);
        }
        if (getFirstNode ().getSegment () == this) {
            getFirstNode ().drawRender (ctx, null);
        }
        // Two or more levels below the zoom level shows a highlighted arrow instead of the path;
        // otherwise the path is drawn in black here and again with the highlight style in onFrame.
        if (getDirection () < -1) {
            ctx.setColor (Assets.highlightColor);
            super.drawHighlight (Assets.getInstance ().arrowTexture, ctx, 0, -2);
        } else {
            // show driving path
            if (showPath) {
                buildPath ();
                ctx.getBatch ().setColor (Color.BLACK);
                for (int i = 0; i < points.size (); i++) {
                    MeshBuilder.drawTriangles (ctx.getBatch (), 0, -8, points.get (i), Assets.getInstance ().pathTexture);
                }
            }
        }
    }

    @Override
    public void onFrame (DrawContext ctx) {
        if (getChangeListener () != null) {
            getChangeListener ().drawTops (ctx.getBatch (), 1, ctx);
        }
        if (getFirstNode ().getSegment () == this) {
            getFirstNode ().drawFrame (ctx, null);
        }
        if (showPath) {
            buildPath ();
            ctx.setColor (DrawContext.HIGHLIGHT_STYLE);
            for (int i = 0; i < points.size (); i++) {
                MeshBuilder.drawTriangles (ctx.getBatch (), 0, -8, points.get (i), Assets.getInstance ().pathTexture);
            }
        }
    }

    @Override
    protected void onLinksChanged (int index, int link) {
        // update the lights of the nodes we own
        if (getFirstNode ().getSegment () == this) {
            // An end owned by another segment is left for that segment to update.
            updateOccupancy (getFirstNode ());
        }
        if (getLastNode ().getSegment () == this) {
            updateOccupancy (getLastNode ());
        }
    }

    private void updateOccupancy (RoadNode node) {
        // the light is enabled if any linked track shows its path
        boolean enableLight = false;
        for (int k = 0; k < node.getPrevCount (); k++) {
            // Every linked segment must be a TrainCar, or this cast throws.
            TrainCar car = (TrainCar) node.getPrevLink (k).getNode ().getSegment ();
            if (car.getShowPath ()) {
                enableLight = true;
                break;
            }
        }
        // if no prev enabled the light, check the next links
        if (!enableLight) {
            // Next links are checked only when no previous link enabled the light; the node itself
            // must be a TrainTrackController, and a node already marked as a light stays enabled.
            for (int k = 0; k < node.getNextCount (); k++) {
                TrainCar train = (TrainCar) node.getNextLink (k).getNode ().getSegment ();
                if (train.getShowPath ()) {
                    enableLight = true;
                    break;
                }
            }
        }
        ((TrainTrackController) node).setLightEnabled (enableLight || node.isLight ());
    }

    private void buildPath () {
        // Built on first draw and reused while the list holds segments.
        if (points.isEmpty ()) {
            // sample the points to show a path
            int POINTS = (int) Math.floor (getLength () / 3.0F);
            tmpVec.set (getFirstNode ());
            float startAngle = getStartAngle ();
            for (int i = 1; i <= POINTS; i++) {
                Vector2 v;
                float endAngle;
                // The final segment uses the exact last node and end angle, so the path ends
                // precisely on the track end.
                if (i == POINTS) {
                    endAngle = getEndAngle ();
                    v = getLastNode ();
                } else {
                    RoadCurves.getRoadPositionAngle (this, (float) i / POINTS * getLength (), -1, pathSample);
                    v = pathSample.position;
                    // The sample weight holds the heading in degrees, converted to radians for the
                    // mesh builder.
                    endAngle = (float) Math.toRadians (pathSample.weight);
                }
                // build the segment
                float[] connect = MeshBuilder.newTriangleArray ();
                MeshBuilder.buildJunctionVertices (Color.GREEN, tmpVec, v, startAngle, endAngle, getWidthValue (), Assets.getInstance ().pathTexture, 0, connect, 0, 0, 1, true);
                points.add (connect);
                // Each segment starts where the previous one ended, with its end angle, so the
                // joints line up.
                tmpVec.set (v);
                startAngle = endAngle;
            }
        }
    }

    @Override
    public VehicleClass.VehicleKind [] getLaneTypes () {
        // Every call returns the same shared array.
        return supportedTypes;
    }

    @Override
    public void save (DataWriter writer) {
        super.save (writer);
        // state
        writer.put ("s", state);
        // path
        writer.put ("ow", showPath);
    }

    @Override
    public void load (DataReader<Integer> elements, DataWriter data) {
        // Missing keys leave the current values, so data without them keeps the constructor
        // defaults.
        super.load (elements, data);
        // state
        state = data.getInt ("s", state);
        // path
        showPath = data.getBoolean ("ow", showPath);
    }

    @Override
    public int getSpeedLimit () {
        return state;
    }

    @Override
    public void setSpeedLimit (int value) {
        state = value;
    }

    /**
     * The track's rank relative to the zoom level shown: 0 on it, negative below it and positive
     * above it.
     */
    private int getDirection () {
        return getRank () - Settings2.getInstance ().getZoomLevel ();
    }

    public boolean getShowPath () {
        return showPath;
    }

    public void setShowPath (boolean value) {
        showPath = value;
    }

    @Override
    public void copyStateFrom (RoadElement other) {
        super.copyStateFrom (other);
        // state
        if (other instanceof TrainCar) {
            TrainCar car = (TrainCar) other;
            state = car.state;
            // path
            showPath = car.showPath;
        }
    }

    @Override
    public boolean hasConnections () {
        return true;
    }
}
