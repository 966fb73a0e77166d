/*
 * Finds the run of Turnable road nodes around an owner node, highlights it, and builds the owner's
 * arrow and path line meshes. highlightRoute first clears and re-marks every Turnable reachable
 * from the owner in both directions through one shared NeighbourWalker. It then walks the whole
 * chain again from one end and groups consecutive active nodes into runs. Each run passes through
 * linkSegment, linkBetween and applyRun, which call setHighlighted and setPathVisible on the
 * nodes. The static tmpA and tmpB are scratch vectors shared by every instance, so highlighting
 * must not run on two threads at once.
 */
package se.nornevan.software.trafficbuilder.game.world.turn;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.controlled.ramp.NeighbourWalker;
import se.nornevan.software.trafficbuilder.road.node.Drawable;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class RouteHighlighter {
    private final RoadNode owner;
    /**
     * Reused for all three walks in highlightRoute; each walk restarts it with start.
     */
    private final NeighbourWalker routeWalker = new NeighbourWalker();
    private boolean highlighted;
    private boolean selected;
    private boolean pathVisible;
    /**
     * Set only by updateArrow: the owner's angle, plus 180 when the arrow starts at the left.
     */
    private float angle;
    /**
     * Filled in place by updateArrow; the getter returns this same instance, so callers see later
     * updates.
     */
    private Vector2 target = new Vector2();
    /**
     * Vertex buffers stay null until the first draw, then are reused for every rebuild.
     */
    private float[] pathPoints;
    private float[] arrowPoints;
    /**
     * Scratch vectors shared across all instances; applyRun fills them and hands them straight to
     * setPathVisible.
     */
    private static final Vector2 tmpA = new Vector2();
    private static final Vector2 tmpB = new Vector2();

    public RouteHighlighter(RoadNode owner) {
        this.owner = owner;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public float getAngle() {
        return angle;
    }

    public Vector2 getTarget() {
        return target;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Only switching on rebuilds the arrow; switching off leaves target, angle and arrowPoints as
     * they were, so readers should check isHighlighted first.
     */
    public void setHighlighted(boolean highlighted, boolean startAtLeft) {
        this.highlighted = highlighted;
        if (this.highlighted) {
            updateArrow(startAtLeft);
        }
    }

    public boolean isPathVisible() {
        return pathVisible;
    }

    /**
     * from and to are read only when the path becomes visible; prepareTurnable passes null for
     * both when hiding.
     */
    public void setPathVisible(boolean pathVisible, Vector2 from, Vector2 to) {
        this.pathVisible = pathVisible;
        if (this.pathVisible) {
            drawPath(from, to);
        }
    }

    public float[] getPathPoints() {
        return pathPoints;
    }

    public float[] getArrowPoints() {
        return arrowPoints;
    }

    /**
     * The cast is unconditional, so every node passed in, the owner included, must implement
     * Turnable. All highlighting is cleared first; Drawable nodes with turn type 1 are then
     * re-highlighted with reverse true, type 2 with reverse false, and both are marked, while any
     * other type is unmarked.
     */
    private void prepareTurnable(RoadNode p_node) {
        Turnable turnable = (Turnable) p_node;
        turnable.setPathVisible(false, null, null);
        turnable.setHighlighted(false, false);
        if (p_node instanceof Drawable) {
            Drawable d = (Drawable) p_node;
            if (d.getTurnType() == 1) {
                turnable.setHighlighted(true, true);
                d.setMarked(true);
            } else if (d.getTurnType() == 2) {
                turnable.setHighlighted(true, false);
                d.setMarked(true);
            } else {
                d.setMarked(false);
            }
        }
    }

    public void highlightRoute() {
        prepareTurnable(owner);

        RoadNode roadNode;

        // Walk to the last turnable node in the first direction
        routeWalker.start(owner, true);
        // Keeps the walker direction at the last Turnable reached; stays false and the end stays
        // the owner when no Turnable lies in this direction.
        boolean leftWalk = false;
        RoadNode leftWalkEnd = owner;
        while ((roadNode = routeWalker.getNext2()) != null && roadNode instanceof Turnable) {
            prepareTurnable(roadNode);
            leftWalk = routeWalker.isForward();
            leftWalkEnd = roadNode;
        }

        // Walk to the last turnable node in the other direction
        routeWalker.start(owner, false);
        boolean rightWalk = false;
        RoadNode rightWalkEnd = owner;
        while ((roadNode = routeWalker.getNext2()) != null && roadNode instanceof Turnable) {
            prepareTurnable(roadNode);
            rightWalk = routeWalker.isForward();
            rightWalkEnd = roadNode;
        }

        // The final walk starts from the end with the larger id; on a tie the left end wins. With
        // a left end of id 4 and a right end of id 9, the walk starts at the right end and
        // reverseWalk takes rightWalk.
        final RoadNode walkFirst = rightWalkEnd.getId() > leftWalkEnd.getId() ? rightWalkEnd : leftWalkEnd;

        // For the left end the recorded direction is negated, so the walk heads back through the
        // owner toward the other end.
        boolean reverseWalk = rightWalkEnd.getId() > leftWalkEnd.getId() ? rightWalk : !leftWalk;
        routeWalker.start(walkFirst, !reverseWalk);

        boolean prevWalk = false;
        boolean nextWalk = false;

        int turnCount = 0;
        roadNode = walkFirst;
        RoadNode prevNode = null;
        RoadNode lastTurn = null;
        int walkEndIndex = 0;
        // lastTurn holds the first node of the current run of active nodes and is null between
        // runs; turnCount counts the nodes since that node.
        do {
            Turnable t = (Turnable) roadNode;
            if (t.isActive() && lastTurn == null) {
                prevWalk = reverseWalk ? !routeWalker.isForward() : routeWalker.isForward();
                turnCount = 0;
                lastTurn = roadNode;
            } else if (!t.isActive() && lastTurn != null) {
                linkSegment(lastTurn, prevNode, prevWalk, nextWalk, turnCount, 0);
                lastTurn = null;
            }

            if (reverseWalk) {
                nextWalk = !routeWalker.isForward();
            } else {
                nextWalk = routeWalker.isForward();
            }

            // Trace: A and B are active and C is inactive. A opens the run with count 0, which
            // becomes 1; B makes it 2; at C linkSegment(A, B, ..., 2, 0) runs, so the count is the
            // run length.
            turnCount++;
            walkEndIndex++;

            RoadNode nextNode = routeWalker.getNext2();
            // At the end of the chain a pending run closes on the current node. When the owner is
            // Drawable, the whole chain is then linked with offset 1 and walkEndIndex, the total
            // number of nodes.
            if (nextNode == null || !(nextNode instanceof Turnable)) {

                if (lastTurn != null) {
                    linkSegment(lastTurn, roadNode, prevWalk, nextWalk, turnCount, 0);
                    lastTurn = null;
                }

                if (owner instanceof Drawable) {
                    linkSegment(walkFirst, roadNode, reverseWalk, nextWalk, walkEndIndex, 1);
                }

                break;
            } else {
                prevNode = roadNode;
            }

            roadNode = nextNode;
        } while (true);
    }

    /**
     * When reverse is set, the ends are swapped and both flags are flipped, so linkBetween always
     * gets reverse false.
     */
    private void linkSegment(RoadNode j1, RoadNode j2, boolean reverse, boolean end, int count, int offset) {
        if (reverse)
            linkBetween(j2, j1, !end, !reverse, count, offset);
        else
            linkBetween(j1, j2, reverse, end, count, offset);
    }

    private void linkBetween(RoadNode j1, RoadNode j2, boolean reverse, boolean end, int count, int offset) {
        // Swaps the ends once more, with reverse becoming true, when j1 has a Turnable to its
        // right, end is false and j2 has no Turnable to its left.
        if (!reverse && j1.getRightNode() instanceof Turnable && !end && !(j2.getLeftNode() instanceof Turnable)) {
            applyRun(j2, j1, !end, !reverse, count, offset);
        } else {
            applyRun(j1, j2, reverse, end, count, offset);
        }
    }

    /**
     * With offset 0, draws a path line from j1's arrow point and highlights j1, plus j2 when the
     * run has at least 3 nodes. With offset 1, it only marks and highlights the two chain ends.
     */
    private void applyRun(RoadNode j1, RoadNode j2, boolean reverse, boolean end, int count, int offset) {

        final int SEGMENT_CURRENT = 0;
        final int SEGMENT_JOINT = 1;

        if (offset == SEGMENT_CURRENT) {
            addArrowPoint(j1, reverse, tmpA);

            // Short runs end at the node itself
            if (count >= 3) {
                addArrowPoint(j2, !end, tmpB);
            } else {
                tmpB.set(j2);
            }

            Turnable turnable = (Turnable) j1;
            turnable.setPathVisible(true, tmpA, tmpB);
        }

        if (offset == SEGMENT_JOINT) {

            // turnKind is 3 for any non-Drawable, so only Drawable starts with another turn type
            // are re-marked here.
            if (j1 instanceof Drawable && turnKind(j1) != 3) {
                markTurn(j1, reverse);
                ((Drawable) j1).setMarked(true);
            }

            // Include end marker
            if ((turnKind(j1) == 3 || count >= 3) && turnKind(j2) != 3) {
                markTurn(j2, !end);
                ((Drawable) j2).setMarked(true);
            }

        } else {
            Turnable turnable = (Turnable) j1;
            turnable.setHighlighted(true, reverse);

            if (count >= 3) {
                markTurn(j2, !end);
            }
        }
    }

    private int turnKind(RoadNode p_roadNode) {
        if (p_roadNode instanceof Drawable) {
            return ((Drawable) p_roadNode).getTurnType();
        }
        return 3;
    }

    /**
     * Locked Drawables are skipped and keep the state prepareTurnable gave them.
     */
    private void markTurn(RoadNode p_roadNode, boolean p_rightToLeft) {
        if (!(p_roadNode instanceof Drawable && ((Drawable) p_roadNode).isLocked())) {
            Turnable turnable = (Turnable) p_roadNode;
            turnable.setHighlighted(true, p_rightToLeft);
        }
    }

    /**
     * Computes the arrow tip from the owner, sets angle to match, and rebuilds the arrow mesh
     * between the tip and the owner's position at width 2.
     */
    private void updateArrow(boolean p_startAtLeft) {
        final float SCALE = 2.0f;

        addArrowPoint(owner, p_startAtLeft, target);

        if (p_startAtLeft) {
            angle = ((Turnable) owner).getAngle() + 180;
        } else {
            angle = ((Turnable) owner).getAngle();
        }

        if (arrowPoints == null) {
            arrowPoints = MeshBuilder.newQuadArray();
        }

        MeshBuilder.buildLineVertices(Color.WHITE, target.x, target.y, owner.x, owner.y, SCALE, Assets.getInstance().arrowLineRegion, arrowPoints);
    }

    /**
     * Returns without touching p_dest when the node has no segment, so p_dest keeps its earlier
     * value, which in applyRun may come from a previous run.
     */
    private void addArrowPoint(RoadNode p_roadNode, boolean p_startAtLeft, Vector2 p_dest) {
        // Find road element to get width
        RoadElement roadElement = p_roadNode.getSegment();

        if (roadElement == null) {
            return;
        }

        // 0.5 of the road width when the node has a RoadNode neighbour on the chosen side,
        // otherwise 0.55; for a width of 20 that is 10 or 11. A null neighbour fails instanceof
        // and takes 0.55.
        final float DISTANCE = ((p_startAtLeft && p_roadNode.getLeftNode() instanceof RoadNode ||
                (!p_startAtLeft && p_roadNode.getRightNode() instanceof RoadNode))) ? 0.5f : 0.55f;

        p_dest.set(roadElement.getWidth() * DISTANCE, 0f);
        p_dest.rotateDeg(p_startAtLeft ? ((Turnable) p_roadNode).getAngle() + 180 : ((Turnable) p_roadNode).getAngle());
        p_dest.add(p_roadNode);
    }

    /**
     * Allocates the buffer on first use; later calls overwrite it in place.
     */
    private void drawPath(Vector2 s, Vector2 e) {
        if (pathPoints == null) {
            pathPoints = MeshBuilder.newQuadArray();
        }

        MeshBuilder.buildLineVertices(Color.WHITE, s.x, s.y, e.x, e.y, 2f, Assets.getInstance().pathLineRegion, pathPoints);
    }
}
