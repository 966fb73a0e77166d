/*
 * Reroutes traffic from a source lane, around a pivot node, into a target lane for a while. It
 * builds two temporary lanes through a new node beside the pivot and shifts the original lanes'
 * nodes by an offset scaled with an intensity. start() records each node's original position and
 * full offset, creates the lanes and temporary connectors, and closes the segments entering the
 * target end. A subclass can then call applyOffsets with an intensity from 0 to 1, and stop()
 * undoes the construction. applyOffsets relies on the handle lists that start() fills, so it must
 * not run before start().
 */
package se.nornevan.software.trafficbuilder.controlled.events;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.Connector;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public abstract class LaneBlendEvent extends DelayedEvent {

    /**
     * A single shared static Vector2 holds intermediate results in start(). Its value is not kept
     * between calls.
     */
    private static final Vector2 scratch = new Vector2();

    private RoadElement sourceLane;
    private RoadElement targetLane;
    private RoadNode pivotNode;
    private boolean outward;

    private RoadNode laneCurve;  // node added beside pivotNode, joining actualLaneA and actualLaneB
    private RoadNode mergedLane;  // node at which actualLaneB is split
    private RoadElement actualLaneA;  // temporary lane from the source start to laneCurve
    private RoadElement actualLaneB;  // temporary lane from laneCurve to the target end

    /**
     * Entries 0..S-1 belong to the source nodes and S..S+T-2 to target nodes 1..T-1, where S and T
     * are the node counts. With S = 3 and T = 4 there are 6 entries, and target node 3 sits at
     * index 5.
     */
    private final List<Vector2> handlesA = new ArrayList<>();  // original positions of the source nodes, then the target nodes after the first
    private final List<Vector2> handlesB = new ArrayList<>();  // full offsets of the same nodes

    private final List<RoadElement> closedLanes = new ArrayList<>();  // segments that start() marked not permitted, not those the map blocks

    private boolean active = false;

    private final GameContext world;

    public LaneBlendEvent(float minDuration, float maxDuration, GameContext world) {
        super(minDuration, maxDuration);
        this.world = world;
    }

    protected void applyOffsets(float intensity) {   // intensity: 0 = original positions, 1 = full offset
        RoadElement source = getSourceLane();
        RoadElement target = getTargetLane();
        // source nodes
        for (int i = 0; i < source.getNodeCount(); i++) {
            RoadNode a = source.getNode(i);
            Vector2 to = handlesB.get(i);
            // Each node gets its stored original position and its full offset multiplied by
            // intensity. At 0.5, an offset of (0, 12) is passed as (0, 6).
            a.set(handlesA.get(i))
                    .add(to.x * intensity, to.y * intensity);
        }
        // target nodes, skipping the first
        for (int i = 1; i < target.getNodeCount(); i++) {
            // Target node 0 is not moved here, and index S-1 holds the last source node.
            int idx = source.getNodeCount() + i - 1;
            RoadNode b = target.getNode(i);
            Vector2 to = handlesB.get(idx);
            b.set(handlesA.get(idx))
                    .add(to.x * intensity, to.y * intensity);
        }
    }

    protected RoadElement getSourceLane() {
        return sourceLane;
    }

    protected RoadElement getTargetLane() {
        return targetLane;
    }

    /**
     * Builds two temporary lanes from the source start through a new node beside pivotNode to the target end,
     * records the node offsets used by applyOffsets and closes the segments entering the target end.
     */
    protected void start(RoadElement sourceLane, RoadNode pivotNode, RoadElement targetLane, boolean outward) {
        active = true;
        this.sourceLane = sourceLane;
        this.targetLane = targetLane;
        this.pivotNode = pivotNode;
        this.outward = outward;

        RoadElement source = getSourceLane();
        RoadElement target = getTargetLane();

        RoadNode fromNode = source.getFirstNode();
        RoadNode toNode = target.getLastNode();

        // the first target node is not counted twice
        int totalNodes = source.getNodeCount() + target.getNodeCount() - 1;
        resizeList(handlesA, totalNodes);
        resizeList(handlesB, totalNodes);

        // source nodes: the offset grows with the distance from the source start
        float acc = 0f;
        RoadNode lastProcessed = null;
        for (int i = 0; i < source.getNodeCount(); i++) {
            RoadNode n = source.getNode(i);

            handlesA.get(i).set(n);
            if (lastProcessed != null) {
                // acc sums the distances dst returns for each consecutive node pair, so it
                // is 0 at the first node.
                acc += lastProcessed.dst(n);
            }

            // The factor is acc divided by the source length, times 12, with the sign set by
            // outward. It is 0 at the first node; halfway along the sum it is 6 or -6, and 12 or
            // -12 where acc equals the length.
            float factor = acc / source.getLength() * (outward ? 12 : -12);
            scratch
                    .set(0f, factor)
                    .rotateRad(RoadCurves.getNodeAngle(n));

            handlesB.get(i).set(scratch);

            lastProcessed = n;
        }

        // target nodes after the first: the offset shrinks towards the target end
        RoadNode lastProcessedInverse = target.getFirstNode();
        float accInverse = 0f;
        for (int i = 1; i < target.getNodeCount(); i++) {
            int idx = source.getNodeCount() + i - 1;
            RoadNode n = target.getNode(i);

            handlesA.get(idx).set(n);
            if (lastProcessedInverse != null) {
                // lastProcessedInverse starts at target node 0, so the first sum covers the step
                // from node 0 to node 1.
                accInverse += lastProcessedInverse.dst(n);
            }

            // Mirrors the source ramp: the factor is near 12 or -12 next to the joint and falls to
            // 0 when accInverse reaches the target length.
            float factor = (1f - accInverse / target.getLength()) * (outward ? 12 : -12);
            scratch
                    .set(0f, factor)
                    .rotateRad(RoadCurves.getNodeAngle(n));

            handlesB.get(idx).set(scratch);

            lastProcessedInverse = n;
        }

        // position of the new node beside pivotNode
        scratch
                .set(0f, outward ? -12 : 12)
                .rotateRad(RoadCurves.getNodeAngle(pivotNode))
                .add(pivotNode);

        // The new node's position comes from an offset of -12 when outward and 12 otherwise,
        // combined with the pivot angle and pivotNode. Its sign is therefore opposite to the node
        // offsets above.
        laneCurve = RoadElementType.TRAFFIC_LANE_ACTUAL
                .createAt(scratch.x, scratch.y);
        world.getRoadNetwork().getNodes().add(laneCurve);

        // lane from the source start to laneCurve
        RoadElement laneA = RoadElementType.TRAFFIC_LANE_ACTUAL.createSegment();
        laneA.setTemporary(true);
        laneA.setRank(source.getRank());
        laneA.setWidth(source.getWidth());
        laneA.setEndAngles(RoadCurves.getNodeAngle(source.getFirstNode()), RoadCurves.getNodeAngle(source.getLastNode()));
        laneA.addNode(fromNode);
        laneA.addNode(laneCurve);
        // Both temporary lanes are created with speed 0.
        laneA.setSpeed(0.0f);

        // The node count is brought up to the source's, so handle indices 0..S-1 line up with
        // laneA's nodes.
        RoadCurves.ensureNodeCount(laneA, source.getNodeCount());

        int idx = 0;
        for (int i = 0; i < laneA.getNodeCount(); i++) {
            RoadNode n = laneA.getNode(i);
            n.set(handlesA.get(idx))
                    .sub(handlesB.get(idx++));
        }
        actualLaneA = laneA;

        // lane from laneCurve to the target end
        RoadElement laneB = RoadElementType.TRAFFIC_LANE_ACTUAL.createSegment();
        laneB.setTemporary(true);
        laneB.setRank(target.getRank());
        laneB.setWidth(target.getWidth());
        laneB.setEndAngles(RoadCurves.getNodeAngle(target.getFirstNode()), RoadCurves.getNodeAngle(target.getLastNode()));
        laneB.addNode(laneCurve);
        laneB.addNode(toNode);
        laneB.setSpeed(0.0f);

        RoadCurves.ensureNodeCount(laneB, target.getNodeCount());

        idx = 0;
        for (int i = 0; i < laneB.getNodeCount(); i++) {
            RoadNode n = laneB.getNode(i);
            // For i = 0 the index is S-1, the last source entry, so laneB's first node reuses the
            // joint's handles. Later nodes take the target entries.
            idx = source.getNodeCount() + i - 1;
            n.set(handlesA.get(idx))
                    .sub(handlesB.get(idx));
        }

        // The split happens at 40 or at the dst value between laneB's end nodes minus
        // 2, whichever is smaller. The returned node becomes mergedLane, the starting point of
        // every temporary connector.
        mergedLane = RoadCurves.splitRoadAtDistance(laneB, Math.min(40.0F, laneB.getFirstNode().dst(laneB.getLastNode()) - 2f), -1f);
        RoadCurves.ensureMinNodes(laneB);
        mergedLane.setMajorNode(true);

        actualLaneB = laneB;

        // The connectors below are built while the source and target nodes are at full offset.
        // applyOffsets(0f) afterwards puts those nodes back at their recorded original positions.
        applyOffsets(1f);

        // close laneB and every other segment entering the target end, and connect them from mergedLane
        laneB.setPermitted(false);
        laneB.setBlocked(true);
        // Goes through the segments arriving at the target end. Each one other than laneB is
        // marked not permitted and joined to laneB by a temporary connector from mergedLane to its
        // first node.
        for (int i = 0; i < laneB.getLastNode().getPrevCount(); i++) {
            RoadElement cand = laneB.getLastNode().getPrevLink(i).getNode().getSegment();
            if ((cand != laneB) && (cand != null)) {
                if (!cand.isBlocking()) {
                    closedLanes.add(cand);
                }
                cand.setPermitted(false);

                this.addConnector(laneB, cand);
            }
        }

        applyOffsets(0f);
    }

    private void addConnector(RoadElement laneB, RoadElement cand) {
        Connector novel = new Connector(mergedLane.x, mergedLane.y, cand.getFirstNode().x, cand.getFirstNode().y);
        novel.setTemporary(true);
        novel.setLanes(laneB, cand);
        novel.setEnabled(true);
        novel.setSelectable(false);

        // The connector copies the type of the link through which cand's first node leads into
        // cand.
        novel.setType(cand.getFirstNode().getNextLink(
                cand.getFirstNode().indexOfNextSegment(cand)
        ).getIndex());

        // The connector is registered on both segments, whose link lists are re-sorted. It is then
        // added to both the world's connectors and its active connectors.
        laneB.addLink(novel);
        laneB.sortLinks();

        cand.addLink(novel);
        cand.sortLinks();

        this.world.getConnectors().add(novel);
        this.world.getActiveConnectors().add(novel);
    }

    /** Moves the nodes back, reconnects the original lanes and removes the temporary lanes. */
    protected void stop() {
        active = false;
        // pivotNode is set only by start(), so stop() without start() just clears active. Without
        // actualLaneA, only the stored lanes and pivot are forgotten.
        if (this.pivotNode != null) {
            if (this.actualLaneA != null) {
                this.applyOffsets(0f);

                RoadNode fromNode = this.getSourceLane().getFirstNode();
                RoadNode toNode = this.getTargetLane().getLastNode();

                this.getSourceLane().resetSpeed();
                this.getTargetLane().resetSpeed();

                for (int i = 0; i < this.closedLanes.size(); i++) {
                    this.closedLanes.get(i).setPermitted(true);
                }
                this.closedLanes.clear();

                // Reconnects the target end to the node behind its last previous link, and the
                // source start to the node behind its last next link.
                RoadNode.connectNodes(
                        toNode.getPrevLink(toNode.getPrevCount() - 1).getNode(),
                        toNode
                );
                RoadNode.connectNodes(
                        fromNode,
                        fromNode.getNextLink(fromNode.getNextCount() - 1).getNode()
                );

                this.world.getRoadNetwork().getNodes().remove(this.laneCurve);

                // Only active-connector entries reached through laneB's links are removed here,
                // before the temporary roads themselves are removed.
                for (int i = 0; i < this.actualLaneB.getLinks().size(); i++) {
                    this.world.getActiveConnectors().remove(
                            this.actualLaneB.getLinks().get(i)
                    );
                }

                RoadCurves.removeRoad(this.world, this.actualLaneA);
                RoadCurves.removeRoad(this.world, this.actualLaneB);

                this.actualLaneA = null;
                this.actualLaneB = null;
            }
            this.sourceLane = null;
            this.targetLane = null;
            this.pivotNode = null;
        }
    }

    private void resizeList(List<Vector2> list, int size) {
        // Existing Vector2 objects are reused: extra entries are dropped from the end and missing
        // ones are added as new vectors.
        while (list.size() > size) {
            list.remove(list.size() - 1);
        }

        while (list.size() < size) {
            list.add(new Vector2());
        }
    }

    // accessors
    protected RoadNode getMergedLane() {
        return mergedLane;
    }

    protected RoadNode getLaneCurve() {
        return laneCurve;
    }

    protected RoadElement getActualLaneB() {
        return actualLaneB;
    }

    protected RoadElement getActualLaneA() {
        return actualLaneA;
    }

    protected boolean isActive() {
        return active;
    }
}
