/*
 * Road element whose work is spread over its chain of nodes. Update, enter and both draw passes
 * walk every node except the last, and only the first node receives the element.
 * refreshConnections looks up shared roads at both ends and records whether the element is open
 * ended. It then reports link codes to the onLinksChanged hook and, when an end sits above the
 * zoom level, spreads layer offsets over the segments. The updating flag is raised at the start of
 * refreshConnections and stays set until computeRank or clearUpdating runs. inView changes only
 * through updateVisibility.
 */
package se.nornevan.software.trafficbuilder.road.node;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import lombok.Getter;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;

/**
 * Road element built from a chain of nodes. Only the first node of the chain is handed
 * the element itself when updating and drawing.
 */
public abstract class ColorModel extends RoadElement {

    /**
     * True when the start or end lookup in refreshConnections found no shared road; onEnter does
     * nothing unless it is set. It stays false until the first refresh.
     */
    @Getter private boolean openEnded;
    /**
     * Raised by refreshConnections and lowered only by clearUpdating, which computeRank also calls
     * after the base ranking.
     */
    @Getter private boolean updating = false;
    /**
     * Starts true, so an element counts as visible until updateVisibility first tests its bounding
     * box.
     */
    @Getter private boolean shown = true;

    // ==========================================================================================

    public ColorModel(RoadElementType type) {
        super(type);
    }

    // ==========================================================================================

    @Override public void computeRank() {
        super.computeRank();
        // The flag is cleared only after super.computeRank has run, so the element stays marked as
        // updating through the ranking.
        clearUpdating();
    }

    // ==========================================================================================

    @Override
    public void onUpdate(DrawContext context) {
        // Elements ranked at or below the current zoom level skip the update entirely; with zoom
        // level 2, rank 3 updates and rank 2 does not.
        if (getRank() > Settings2.getInstance().getZoomLevel()) {
            // Sets the canvas colour to black at the state's alpha once, before the node loop.
            context.useShadowColor();
            // The bound stops one short of the node count, so the last node is never updated; with
            // four nodes, nodes 0, 1 and 2 run, and a single-node chain runs none. onEnter and
            // both draw methods use the same bound.
            for (int i = 0; i < getNodeCount() - 1; i++) {
                // Only the first node receives this element; every later node gets null.
                if (i == 0) {
                    getNode(i).drawBackground(context, this);
                } else {
                    getNode(i).drawBackground(context, null);
                }
            }
        }
    }

    @Override
    public void onEnter(DrawContext context) {
        // Entry is forwarded to the nodes only while the element is open ended, as last set by
        // refreshConnections.
        if (isOpenEnded()) {
            for (int i = 0; i < getNodeCount() - 1; i++) {
                if (i == 0) {
                    getNode(i).drawForeground(context, this);
                } else {
                    getNode(i).drawForeground(context, null);
                }
            }
        }
    }

    // ==========================================================================================

    @Override
    public void drawBackground(TextureRegion batch, DrawContext context) {
        // Draw each "node set"
        for (int i = 0; i < getNodeCount() - 1; i++) {
            // The first node draws with the element and later nodes draw with null.
            if (i == 0) {
                getNode(i).drawNextLinks(batch, context, this);
            } else {
                getNode(i).drawNextLinks(batch, context, null);
            }
        }
    }

    // ==========================================================================================

    @Override
    public void drawHighlight(TextureRegion batch, DrawContext context, float viewX, float viewY) {
        // Draw each "node set"
        for (int i = 0; i < getNodeCount() - 1; i++) {
            // Same walk as drawBackground, with the view coordinates passed unchanged to each
            // node.
            if (i == 0) {
                getNode(i).drawNextLinksAt(batch, context, this, viewX, viewY);
            } else {
                getNode(i).drawNextLinksAt(batch, context, null, viewX, viewY);
            }
        }
    }

    // ==========================================================================================

    @Override
    public void refreshConnections() {
        // Nothing in this method clears the flag, so it stays true after the refresh until
        // clearUpdating or computeRank runs.
        updating = true;

        RoadElement leftElement = RoadCurves.findSharedRoad(this);
        // Which side connects to the other?
        int leftType = 0;
        // leftType stays 0 when no shared road exists at the start. It becomes 1 when our first
        // node's left node is that road's first node, and 2 for any other link.
        if (leftElement != null) {
            if (getFirstNode().getLeftNode() == leftElement.getFirstNode()) {
                leftType = 1;
            } else {
                leftType = 2;
            }
        }

        RoadElement rightElement = RoadCurves.findSharedRoadAtEnd(this);
        // Which side connects to the other?
        int rightType = 2;
        // Same encoding for the end lookup: 1 when our first node's right node is the other road's
        // first node, 2 for any other found road, and 0 when none is found.
        if (rightElement != null) {
            if (getFirstNode().getRightNode() == rightElement.getFirstNode()) {
                rightType = 1;
            }
        } else {
            rightType = 0;
        }

        // The first node's base speed is folded through scaleByLane of every node, including the
        // last, with this element passed each time.
        float speed = getFirstNode().getBaseSpeed();
        for (int i = 0; i < this.getNodeCount(); i++) {
            speed = getNode(i).scaleByLane(speed, this);
        }

        // Open ended when either side has no connected element
        openEnded = rightElement == null || leftElement == null ? true : false;

        // The hook runs after openEnded is updated, so a subclass reading it sees the new value.
        onLinksChanged(leftType, rightType);

        int zoomLevel = Settings2.getInstance().getZoomLevel();
        // Offsets are spread only when at least one end lies above the zoom level; otherwise the
        // entry points set earlier stay as they were.
        if (getFirstNode().getLayer() > zoomLevel  ||
            getLastNode().getLayer() > zoomLevel) {
            spreadSegments();
        }
    }

    // ==========================================================================================

    // interpolates the layer offset between the first and last node along the element's length
    private void spreadSegments() {
        int zoomLevel = Settings2.getInstance().getZoomLevel();

        // Each end offset is its layer's distance above the zoom level times the network scale.
        // With zoom 1, scale 2, first layer 3 and last layer 1, min is 4 and max is 0. A value
        // goes negative when its end is below the zoom level.
        float min = (getFirstNode().getLayer() - zoomLevel)  * getNetwork().getScale();
        float max = (getLastNode().getLayer() - zoomLevel)   * getNetwork().getScale();
        // A zero length makes the dst/len fractions NaN or infinite.
        float len = getLength();
        float dst = 0f;

        // Every node except the last must be an ApproachLink, because each one is cast to set
        // entry points toward its successor.
        for (int i = 0; i < getNodeCount() - 1; i++) {
            RoadNode prev = getNode(i);
            RoadNode next = getNode(i + 1);

            float lengthInPixels = Geometry.distance(prev, next);
            float delta = (max - min);
            // percent of our length between the top and bottom layer.
            float start = ((dst / len)) * delta + min;
            // A segment's start uses the running fraction before this segment is added and its end
            // uses the fraction after, so neighbouring segments meet. With min 4, max 0 and a
            // fraction moving from 0.25 to 0.5, the segment runs from 3 to 2.
            dst += lengthInPixels;
            float end= ((dst / len)) * delta + min;
            ((ApproachLink) prev).setEntryPoints(start, end, next);
        }
    }

    // ==========================================================================================

    protected void onLinksChanged(int leftType, int rightType) {
    }

    // ==========================================================================================

    public void setStyle(LaneColor style) {
    }

    // ==========================================================================================

    public LaneColor getStyle() {
        // The base class keeps no style: this returns null and setStyle ignores its argument, so
        // callers must handle a missing style.
        return null;
    }

    // ==========================================================================================

    public void clearUpdating() {
        updating = false;
    }

    // ==========================================================================================

    public void updateVisibility(float left, float bottom, float width, float height) {
        // Recomputed from the bounding box on every call; the arguments are the view's left and
        // bottom corner followed by its size.
        shown = this.getBoundingBox().intersects(left, bottom, width, height);
    }

    // ==========================================================================================

    /**
     * Cleared by resetVerification before each network build; the walk from the entry nodes
     * verifies each element it reaches, and SimulationBuilder switches the others off.
     */
    private boolean verified = true;

    public void resetVerification() {
        verified = false;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerified() {
        return verified;
    }

    /** True when the element lies on the ground layer, neither raised nor sunk. */
    public boolean isOnGround() {
        return getRank() == 0;
    }
}
