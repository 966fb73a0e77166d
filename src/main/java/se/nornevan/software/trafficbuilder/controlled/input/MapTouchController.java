/*
 * Abstract touch-input state for a map editor that turns screen touches into world coordinates,
 * hit-tests markers, lanes and roads with nearest-within-tolerance searches, and sends a hit to a
 * matching edit state. Each search converts a tolerance given in screen units to world units with
 * the current zoom and UI scale. selectAt stores the grabbed marker and its grab offset, which
 * continueDrag then uses to move it, and a non-null selection stops panCamera from moving the
 * view. recordStartZoom saves the zoom at touch start, and pinches scale that saved zoom. The
 * static scratch vectors and boxes are shared by every instance and overwritten by each call.
 */
package se.nornevan.software.trafficbuilder.controlled.input;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.util.List;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.world.Locatable;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.world.overlay.item.Holder;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.game.ui.MapRenderer;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.connect.SingleItemEditTool;
import se.nornevan.software.trafficbuilder.controlled.connect.TrackEditTool;

public abstract class MapTouchController extends GameState {

    /**
     * Scratch objects reused by the road and segment searches; their contents are only meaningful
     * until the next search runs.
     */
    private static final BoundingBox touchArea = new BoundingBox();
    private static final BoundingBox segmentArea = new BoundingBox();
    private static final Vector2 tempVecA = new Vector2();
    private static final Vector2 tempVecB = new Vector2();
    private static final Vector2 tempVecC = new Vector2();
    private static final Vector2 normalVec = new Vector2();
    private static final Vector2 endVec = new Vector2();

    /**
     * Marker grabbed by the last selectAt, or null when it hit nothing; while non-null, panCamera
     * does not move the view.
     */
    protected Marker selected;
    /**
     * World-space offset from the touch point to the grabbed marker, kept so a drag does not make
     * the marker jump under the pointer.
     */
    private float dragOffsetX;
    private float dragOffsetY;

    protected final MapViewport editor;

    public MapTouchController(MapViewport editor, GameContext uiHost) {
        super(uiHost);
        this.editor = editor;
    }

    protected <T extends Locatable> T findNearestNode(float x, float y, List<T> nodes, int tolerance) {
        return findNearestNodeExcept(x, y, nodes, tolerance, null);
    }

    /**
     * Divides by zoom and multiplies by UI scale, so a tolerance of 50 at zoom 2 and UI scale 1
     * becomes 25 world units.
     */
    private float toWorldDistance(float screenDistance) {
        return (screenDistance / editor.getWorldView().getZoom()) * Game.getInstance().getUiScale();
    }

    protected <T extends Locatable> T findNearestNodeExcept(final float x, final float y, final List<T> nodes,
                                                            final int tolerance, T exclude) {
        // Holds a plain world distance and is compared directly with dst results, not with squared
        // lengths.
        float toleranceSquared = toWorldDistance(tolerance);
        T near = null;
        float nearDistance = 0f;
        // Walks the list from the end; because later wins need a strictly smaller distance, a tie
        // keeps the higher-index node.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            T node = nodes.get(i);
            SHARED_VECTOR.set(node.getX(), node.getY());
            float distance = SHARED_VECTOR.dst(x, y);
            if (node != exclude) {
                // Only the first candidate must be inside the tolerance; later ones just need to
                // be closer, so any result stays within it. An empty list or no node in range
                // gives null.
                if (near == null && distance < toleranceSquared || near != null && distance < nearDistance) {
                    near = node;
                    nearDistance = distance;
                }
            }
        }
        return near;
    }

    protected Marker findNearestMatching(float x, float y, List<Marker> nodes, int tolerance,
                                          MapRenderer.Viewport matcher) {
        return findNearestMatchingExcept(x, y, nodes, tolerance, matcher, null);
    }

    protected Marker findNearestMatchingExcept(float x, float y, List<Marker> nodes, int tolerance, MapRenderer.Viewport matcher, Marker exclude) {
        float toleranceSquared = toWorldDistance(tolerance);
        Marker near = null;
        float nearDistance = 0f;
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Marker node = nodes.get(i);
            SHARED_VECTOR.set( node.x, node.y );
            float distance = SHARED_VECTOR.dst(x, y);
            if (node != exclude) {
                // A null matcher disables filtering, so every node not excluded is a candidate.
                if (matcher == null || node.matchesFilter(matcher)) {
                    // The third clause favours RoadNodes: one up to 5 world units farther than the
                    // current best still replaces it, e.g. best at 10 and a RoadNode at 14 gives
                    // the RoadNode, and nearDistance then becomes 14.
                    if ( (near == null && distance < toleranceSquared)
                        || (near != null && distance < nearDistance)
                        || (near != null && distance <= nearDistance + 5f && node instanceof RoadNode)) {
                        near = node;
                        nearDistance = distance;
                    }
                }
            }
        }
        return near;
    }


    protected <T extends Marker> T findNearestTyped(final float x, final float y, final List<T> nodes, final int tolerance, MapRenderer.Viewport matcher) {
        return findNearestTypedExcept(x, y, nodes, tolerance, matcher, null);
    }

    /**
     * Same search as findNearestMatchingExcept but without the RoadNode bias, and typed so callers
     * get their own marker type back.
     */
    protected <T extends Marker> T findNearestTypedExcept(final float x, final float y, final List<T> nodes, final int tolerance, final MapRenderer.Viewport matcher, T exclude) {
        float toleranceSquared = toWorldDistance(tolerance);
        T near = null;
        float nearDistance = 0f;
        for (int i = nodes.size() - 1; i >= 0; i--) {
            T node = nodes.get(i);
            SHARED_VECTOR.set(node.x, node.y);
            float distance = SHARED_VECTOR.dst(x, y);
            if (node != exclude) {
                if (matcher == null || node.matchesFilter(matcher)) {
                    if (near == null && distance < toleranceSquared || near != null && distance < nearDistance) {
                        near = node;
                        nearDistance = distance;
                    }
                }
            }
        }
        return near;
    }

    protected <T extends Marker> T findNearestNotInArray(float x, float y, List<T> nodes, int tolerance,
                                                          MapRenderer.Viewport matcher, T[] exclusion) {

        float toleranceSquared = toWorldDistance(tolerance);
        T near = null;
        float nearDistance = 0f;
        for (int i = nodes.size() - 1; i >= 0; i--) {
            T node = nodes.get(i);
            SHARED_VECTOR.set( node.x, node.y );
            float distance = SHARED_VECTOR.dst(x, y);
            // Skips every node that Units.contains reports as present in the exclusion array;
            // otherwise filtering and the RoadNode bias match findNearestMatchingExcept.
            if (!Units.contains(exclusion, node)) {
                if (matcher == null || node.matchesFilter(matcher)) {
                    if ( (near == null && distance < toleranceSquared)
                        || (near != null && distance < nearDistance)
                        || (near != null && distance <= nearDistance + 5f && node instanceof RoadNode)) {
                        near = node;
                        nearDistance = distance;
                    }
                }
            }
        }
        return near;
    }


    protected <T extends Vector2> T findNearestLineArray(float x, float y, T[] nodes, int tolerance) {
        return findNearestLineArrayExcept(x, y, nodes, tolerance, null);
    }

    /**
     * Array version for plain vectors; there is no filter, and the RoadNode bias applies only to
     * elements that are RoadNode instances.
     */
    protected <T extends Vector2> T findNearestLineArrayExcept(final float x, final float y, final T[] nodes,
                                                               final int tolerance, T exclude) {
        float toleranceSquared = toWorldDistance(tolerance);
        T near = null;
        float nearDistance = 0f;
        for (int i = nodes.length - 1; i >= 0; i--) {
            T node = nodes[i];
            SHARED_VECTOR.set( node.x, node.y );
            float distance = SHARED_VECTOR.dst(x, y);
            if (node != exclude) {
                if ((near == null && distance < toleranceSquared)
                    || (near != null && distance < nearDistance)
                    || (near != null && distance <= nearDistance + 5f && node instanceof RoadNode)) {
                    near = node;
                    nearDistance = distance;
                }
            }
        }
        return near;
    }

    /*** Finds the nearest road, by its extended carriageway or by its end points.
     * @param x
     * @param y
     * @param list
     * @param touchTolerance
     * @return the nearest road if there is one
     */
    protected Vehicle findNearestRoad(final float x, final float y, final List<Vehicle> list, final float touchTolerance) {
        float toleranceSquared = toWorldDistance(touchTolerance);

        // Fixed box of 50 world units on each side, not scaled by zoom; it only gates the
        // carriageway test, and roads outside it are still tried by their end points.
        touchArea.setCorners(x-50,y-50, x+50,y+50);

        Vehicle nearestRoad = null;
        float nearDistance = 0f;
        for (int i = list.size() - 1; i >= 0; i--) {
            Vehicle road = list.get(i);

            // The box spans only the unpadded rear and front positions.
            segmentArea.setCorners(road.getRearPosition(), road.getFrontPosition());
            float distance;
            if ( segmentArea.intersects(touchArea) ) {
                // Extend the segment by the road's paddings at both ends
                normalVec.set(road.getFrontPosition()).sub(road.getRearPosition()).setLength(1f);
                endVec.set(road.getFrontPosition().x + normalVec.x * road.getEndPadding(), road.getFrontPosition().y + normalVec.y * road.getEndPadding());
                // normalVec is reused to hold the extended rear point, so this must run after
                // endVec has used the unit direction.
                normalVec.set(road.getRearPosition().x - normalVec.x * road.getStartPadding(), road.getRearPosition().y - normalVec.y * road.getStartPadding());
                distance = distanceToSegment(x, y, endVec, normalVec, toleranceSquared);
                // A carriageway hit wins if it is the first road found or beats the best so far;
                // otherwise distance falls back to the previous best so the end-point test below
                // compares against it.
                if ( distance != -1f && ( distance < nearDistance || nearestRoad == null ) ) {
                    nearestRoad = road;
                } else {
                    distance = nearDistance;
                }
            } else {
                distance = nearDistance;
            }

            // check also the end points
            nearDistance = Math.min( road.getRearPosition().dst(x,y), road.getFrontPosition().dst(x,y) );

            // An end point wins if it beats the carriageway distance, or if nothing was found yet
            // and it is within tolerance. Example with tolerance 20: road A with carriageway 8 and
            // ends 30 is picked at 8; road B outside the box with an end at 5 then replaces it.
            if ( nearDistance < distance || ( nearestRoad == null && nearDistance < toleranceSquared ) ) {
                nearestRoad = road;
            } else {
                // Carries the best distance forward; while nothing is found it stays 0, so no
                // later end point can pass the first clause until a road is chosen.
                nearDistance = distance;
            }

        }
        return nearestRoad;
    }


    /*** Finds the nearest road which is turned on.
     * @param x
     * @param y
     * @param list
     * @param touchTolerance
     * @return the nearest road if there is one
     */
    protected Vehicle findNearestEnabledRoad(final float x, final float y, final List<Vehicle> list, final float touchTolerance) {
        float toleranceSquared = toWorldDistance(touchTolerance);

        touchArea.setCorners(x-50,y-50, x+50,y+50);

        Vehicle nearestRoad = null;
        float nearDistance = 0f;
        for (int i = list.size() - 1; i >= 0; i--) {
            Vehicle road = list.get(i);

            // Disabled roads are skipped entirely, end points included, and do not change
            // nearDistance.
            if ( road.isEnabled() ) {

                segmentArea.setCorners(road.getRearPosition(), road.getFrontPosition());
                float distance;
                if (segmentArea.intersects(touchArea)) {
                    // Extend the segment by the road's paddings at both ends
                    normalVec.set(road.getFrontPosition()).sub(road.getRearPosition()).setLength(1f);
                    endVec.set(road.getFrontPosition().x + normalVec.x * road.getEndPadding(), road.getFrontPosition().y + normalVec.y * road.getEndPadding());
                    normalVec.set(road.getRearPosition().x - normalVec.x * road.getStartPadding(), road.getRearPosition().y - normalVec.y * road.getStartPadding());
                    distance = distanceToSegment(x, y, endVec, normalVec, toleranceSquared);
                    if (distance != -1f && (distance < nearDistance || nearestRoad == null)) {
                        nearestRoad = road;
                    } else {
                        distance = nearDistance;
                    }
                } else {
                    distance = nearDistance;
                }

                // check also the end points
                nearDistance = Math.min(road.getRearPosition().dst(x, y), road.getFrontPosition().dst(x, y));

                if (nearDistance < distance || (nearestRoad == null && nearDistance < toleranceSquared)) {
                    nearestRoad = road;
                } else {
                    nearDistance = distance;
                }
            }
        }
        return nearestRoad;
    }

    /** Returns the distance from the point to the segment, or -1 if it is not within the tolerance. */
    protected float distanceToSegment(float x, float y, Vector2 end, Vector2 normalVec, float toleranceSquared) {
        // end and normalVec are the two segment ends A and B; they are read after tempVecA to
        // tempVecC are overwritten, so neither may be one of those scratch vectors.
        SHARED_VECTOR.set(x,y);
        Vector2 vec = tempVecA.set(x, y).sub(end);
        Vector2 vec2 = tempVecB.set(normalVec).sub(end);

        // Dot product of AP and AB; dividing by the squared length of AB gives t, the fraction
        // along the segment. Example: A=(0,0), B=(10,0), P=(4,3) gives 40/100, so t=0.4 and
        // nearest=(4,0).
        float projectedLength = vec.x * vec2.x + vec.y * vec2.y;
        float segmentLength = vec2.len();
        float distanceOnSegement = projectedLength / (segmentLength * segmentLength);
        Vector2 nearest = vec2.set(vec2.x * distanceOnSegement, vec2.y * distanceOnSegement);

        // Passes the projected point, moved back to absolute coordinates, to Geometry.isBetween
        // with both ends; only when that holds is the perpendicular distance considered.
        if (Geometry.isBetween(end, normalVec, tempVecC.set(nearest).add(end) )) {
            // distance to the carriageway
            float d = vec.set(vec.x - nearest.x, vec.y - nearest.y).len();
            if (d < toleranceSquared) {
                return d;
            }
        }
        return -1;
    }


    protected RoadElement findNearestRouteLane(final float x, final float y, final List<ColorModel> list,
                                                           final float tolerance) {
        return findNearestRouteLaneMatching(x, y, list, tolerance, null);
    }

    protected RoadElement findNearestRouteLaneMatching(final float x, final float y, final List<ColorModel> list,
                                                                    final float tolerance, final MapRenderer.Viewport matcher) {
        float toleranceSquared = toWorldDistance(tolerance);
        RoadElement element = null;
        {
            float near = 0;
            // Iterates forwards and replaces only on a strictly smaller distance, so among equally
            // close lanes the earlier one wins.
            for ( int i = 0; i < list.size(); i++ ) {
                RoadElement re = list.get(i);

                // Skip items not matching the selected traffic type
                if ( matcher != null && !re.getFirstNode().matchesFilter( matcher ) && !re.getLastNode().matchesFilter( matcher ) ) {
                    continue;
                }

                // Lanes with fewer than two nodes have no segments and can never be chosen.
                for ( int j = 0; j < re.getNodeCount() - 1; j++ ) {
                    RoadNode rn0 = re.getNode(j);
                    RoadNode rn1 = re.getNode(j+1);
                    float d = distanceToSegment(x, y, rn0, rn1, toleranceSquared);
                    // Checks every segment of a lane, so a lane is scored by its closest segment.
                    if ( d > -1 && (element == null || near > d) ) {
                        near = d;
                        element = re;
                    }
                }
            }
        }
        return element;
    }


    protected boolean selectAt(final InputEvent event, final float x, final float y, final int pointer,
                               final int button) {

        // Cleared first so a touch that hits nothing also drops any previous grab.
        selected = null;

        float xw = editor.getProjection().screenToWorldX(x, y);
        float yw = editor.getProjection().screenToWorldY(x, y);

        // select a grabbable
        selected = findNearestTyped(xw, yw, game.getMarkers(), 50, editor.getWorldView().getViewport() );
        if ( selected != null ) {
            // Example: a marker at (100,100) grabbed at (96,103) stores offset (4,-3).
            dragOffsetX = selected.x - xw;
            dragOffsetY = selected.y - yw;
        }
        return selected != null;
    }

    protected void continueDrag(final InputEvent event, final float x, final float y, final int pointer) {

        // Markers that are not moveable stay selected but are not moved.
        if ( selected != null && selected.isMoveable() ) {

            float xw = editor.getProjection().screenToWorldX(x, y);
            float yw = editor.getProjection().screenToWorldY(x, y);
            // Move the selected item along with the pointer
            selected.set( toWorldX( xw + dragOffsetX ), toWorldY( yw + dragOffsetY ) );
            // Refreshes the marker's bounds after the move, so later bounds-based checks see its
            // new position.
            selected.updateBounds();
        }

    }

    /**
     * Takes an already-world coordinate and only snaps it through the world view.
     */
    protected float toWorldX(final float x) {
        return editor.getWorldView().snapX(x);
    }

    protected float toWorldY(final float y) {
        return editor.getWorldView().snapY(y);
    }

    protected void panCamera(final float initialDistance, final float distance, final float x, final float y) {
        // Panning is blocked while a marker is grabbed, so the pan gesture cannot move the view
        // during a drag; the distance arguments are not read.
        if ( selected == null ) {
            editor.getWorldView().moveBy(x,y);
            editor.sortAndRefresh();
        }
    }

    protected boolean adjustPinchRotation(final Vector2 initialPointer1, final Vector2 initialPointer2,
                                          final Vector2 pointer1, final Vector2 pointer2) {

        // Initial finger distance and midpoint; the midpoint is half the vector between the
        // fingers added to the first finger.
        SHARED_VECTOR.set(initialPointer2).sub(initialPointer1);
        float startDist = SHARED_VECTOR.len();
        SHARED_VECTOR.set(SHARED_VECTOR.x / 2, SHARED_VECTOR.y / 2).add(initialPointer1);
        float initX = SHARED_VECTOR.x;
        float initY = SHARED_VECTOR.y;

        // The world point under the initial midpoint must be taken before zooming, since the
        // projection changes with the zoom.
        float wx = editor.getProjection().screenToWorldX(initX, initY);
        float wy = editor.getProjection().screenToWorldY(initX, initY);

        SHARED_VECTOR.set(pointer2).sub(pointer1);
        float endDist = SHARED_VECTOR.len();
        SHARED_VECTOR.set(SHARED_VECTOR.x / 2, SHARED_VECTOR.y / 2).add(pointer1);

        // Scales the zoom saved at touch start by the ratio of current to initial finger distance.
        zoomByRatio(startDist, endDist);
        // Pans by the negative of how far that world point moved on screen, keeping it under the
        // initial midpoint; onZoom routes to panCamera, so this does nothing while a marker is
        // grabbed.
        onZoom(0, 0, -(editor.getProjection().toScreenX(wx, wy) - initX), -(editor.getProjection().toScreenY(wx, wy) - initY));

        return false;
    }

    /**
     * Zoom at touch start, written by recordStartZoom; until the first call it is 0, and any ratio
     * then clamps to 0.1.
     */
    private float baseZoom;

    public boolean zoomByRatio(final float startDist, final float endDist) {
        // Example: base zoom 2 with fingers going from 100 to 400 apart gives 8, clamped to 5; the
        // result always lies in [0.1, 5].
        float z = baseZoom * (endDist / startDist);
        if ( z < 0.1f ) {
            z = 0.1f;
        } else if ( z > 5f ) {
            z = 5f;
        }
        editor.getWorldView().setZoom( z );
        editor.sortAndRefresh();
        return false;
    }

    @Override
    public boolean onTouchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Every touch down saves the current zoom so a following pinch scales from it.
        return recordStartZoom(event, x, y, pointer, button);
    }

    protected boolean recordStartZoom(final InputEvent event, final float x, final float y, final int pointer,
                                      final int button) {

        baseZoom = editor.getWorldView().getZoom();
        return true;
    }

    protected boolean startDrag(final float x, final float y) {
        // A counter of 0 tries markers first and lanes second.
        return tapAt(x, y, 0);
    }

    protected boolean tapAt(final float x, final float y, int counter) {

        // The previous selection is dropped before the hit test, so a tap on empty map leaves
        // nothing selected.
        game.clearSelection();

        float xw = editor.getProjection().screenToWorldX(x, y);
        float yw = editor.getProjection().screenToWorldY(x, y);
        Marker item = findNearestTyped(xw, yw, game.getMarkers(), 50, editor.getWorldView().getViewport());

        // A counter of 2 skips markers and a counter of 1 skips lanes. When a marker is hit, the
        // lane search is not reached even if selectItem returns false.
        if (item != null && counter != 2) {
            // Convert back to screen coordinates
            float xs = editor.getProjection().toScreenX(item.x, item.y);
            float ys = editor.getProjection().toScreenY(item.x, item.y);

            // Screen coordinates are divided by UI scale before being passed to selectItem.
            return selectItem(xs / Game.getInstance().getUiScale(), ys / Game.getInstance().getUiScale(), item);
        }

        if ( counter != 1 ) {
            // Lanes use a wider tolerance of 100 screen units than the 50 used for markers.
            RoadElement re = findNearestRouteLaneMatching(xw, yw, game.getRoadElements(), 100, editor.getWorldView().getViewport() );
            if ( re != null ) {
                game.select(re);
                // Reuses a registered SingleItemEditTool state if there is one, otherwise switches
                // the host to it.
                if (hasState(SingleItemEditTool.class)) {
                    showRegistered( SingleItemEditTool.class, null, false );
                } else {
                    switchHost( SingleItemEditTool.class, null, false );
                }
                return true;
            }
        }

        return false;
    }

    protected boolean selectItem(final float x, final float y, Marker item) {
        // The item is selected before the type checks, so an unhandled type stays selected while
        // the method returns false.
        game.select(item);
        // Types are checked in order and the first match wins.
        if (item instanceof RoadNode) {
            if (hasState(TrackEditTool.class)) {
                showRegistered( TrackEditTool.class, null, false );
            } else {
                switchHost( TrackEditTool.class, null, false );
            }
            return true;
        } else if ( item instanceof OverlayBase ) {
            selectSignalGroup( (OverlayBase) item );
            return true;
        } else if (item instanceof Holder) {
            switchTo( ((Holder)item).getLink() );
            return true;
        }
        return false;
    }

    private void selectSignalGroup(final OverlayBase item) {
        // add the members of this group to the selection
        game.clearSelection();
        for ( int i = 0; i < item.getEditorPoints().length; i++ ) {
            game.select( item.getEditorPoints()[i] );
        }
        // if a state is linked to this group, enter it
        if ( item.getType() != null ) {
            if (hasState(item.getType().getStateClass())) {
                showRegistered( item.getType().getStateClass(), null, false );
            } else {
                switchHost( item.getType().getStateClass(), null, false );
            }
        }
    }

    @Override
    public boolean onTapAt(final float x, final float y) {
        // A tap runs the full tap logic with a counter of 0, so both markers and lanes are tried.
        return startDrag(x, y);
    }

    @Override
    public boolean onTouchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
        // Short-circuits: when selectAt grabs a marker, the start zoom is not recorded again.
        return selectAt(event, x, y, pointer, button) || recordStartZoom(event, x, y, pointer, button);
    }

    @Override
    public void onTap(final InputEvent event, final float x, final float y, final int count) {
        // The tap count is passed where continueDrag expects a pointer index; continueDrag does
        // not read it.
        continueDrag(event, x, y, count);
    }

    @Override
    public void onTouchDragged(final InputEvent event, final float x, final float y, final int pointer, final int button) {
        // Forwards to the empty onTouchDrag hook, which subclasses can override.
        onTouchDrag(event, x, y, pointer, button);
    }

    @Override
    public boolean onPinch(final Vector2 initialPointer1, final Vector2 initialPointer2, final Vector2 pointer1,
                         final Vector2 pointer2) {
        // The helper's result is ignored; a pinch is always reported as handled.
        adjustPinchRotation( initialPointer1, initialPointer2, pointer1, pointer2);
        return true;
    }

    @Override
    public void onZoom(final float initialDistance, final float distance, final float x, final float y) {
        // Zoom gestures only pan, through panCamera, and the distances are ignored there.
        panCamera(initialDistance, distance, x, y);
    }

    @Override
    public void onZoomLevel(final int z) {
        // The superclass handler runs before the zoom step.
        super.onZoomLevel(z);
        if ( z == 48 ) {
            // Steps by 0.1, not going below the 0.1 lower limit used by zoomByRatio.
            float z1 = Math.max( editor.getWorldView().getZoom() - .1f, 0.1f );
            editor.getWorldView().setZoom( z1 );
        } else if ( z == 53 ) {
            // Steps up by 0.1 with no upper limit, unlike the cap of 5 in zoomByRatio.
            float z1 = editor.getWorldView().getZoom() + .1f;
            editor.getWorldView().setZoom( z1 );
        }
    }

    @Override
    public boolean onLongPressAt(final float x, final float y) {
        // Long presses are always reported as handled and do nothing else.
        return true;
    }

    /**
     * Empty hook for drag updates, called from onTouchDragged.
     */
    protected void onTouchDrag(final InputEvent event, final float x, final float y, final int pointer, final int button) {

    }
}
