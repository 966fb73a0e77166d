/*
 * Static geometry on roads and their nodes. A road is the polyline through its nodes, in order;
 * distances are measured along it from the first node. Points on a road are asked for by a
 * distance from the start, a distance from the end, or both: a negative value means "not given",
 * and when both are given the point divides the road in their ratio, so on a road of length 300
 * the pair (250, 50) and the pair (180, 120) name the points 250 and 180 from the start. Node
 * angles are in radians, counter-clockwise from the x axis, in the direction of travel. Side
 * roads are found through the left and right neighbours of a road's end nodes. Nodes added to a
 * road are created by the road's own type, take over its segment and the layer of the node
 * before them, and are spliced into the next/previous links where the road was linked.
 */
package se.nornevan.software.trafficbuilder.controlled.ramp;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.game.road.Crossing;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.Connector;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;

public class RoadCurves {

    /**
     * Roads get at least this many nodes from ensureMinNodes: with an inner node, the node after a
     * road's first node belongs to that road alone, so the road can be found from its junction.
     */
    private static final int MIN_NODES = 3;

    /** A crossing point closer than this to the end of a stretch counts as the roads meeting. */
    private static final float END_TOLERANCE = 0.5f;

    private RoadCurves() {
    }

    // ~~ Side roads

    /**
     * The road running along the left side of this one: the road that holds the left neighbours
     * of this road's first and last nodes, whichever way it runs. Null when there is none.
     */
    public static RoadElement findSharedRoad(RoadElement road) {
        return findSideRoad(road, road.getFirstNode().getLeftNode(), road.getLastNode().getLeftNode());
    }

    /**
     * The road running along the right side of this one, found like findSharedRoad through the
     * right neighbours.
     */
    public static RoadElement findSharedRoadAtEnd(RoadElement road) {
        return findSideRoad(road, road.getFirstNode().getRightNode(), road.getLastNode().getRightNode());
    }

    private static RoadElement findSideRoad(RoadElement road, Object atFirst, Object atLast) {
        // Neighbours that are not road nodes (connector handles, or none) do not count.
        RoadNode first = atFirst instanceof RoadNode ? (RoadNode) atFirst : null;
        RoadNode last = atLast instanceof RoadNode ? (RoadNode) atLast : null;
        RoadNode from = first != null ? first : last;
        if (from == null) {
            return null;
        }
        for (int i = -1; i < from.getNextCount() + from.getPrevCount(); i++) {
            RoadElement candidate = roadAt(from, i);
            if (candidate != null && candidate != road
                    && (first == null || contains(candidate, first))
                    && (last == null || contains(candidate, last))) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * The road between two nodes: one whose end nodes are a and b, in either direction. Null when
     * no road joins them directly.
     */
    public static RoadElement findRoadBetween(RoadNode a, RoadNode b) {
        for (int i = -1; i < a.getNextCount() + a.getPrevCount(); i++) {
            RoadElement candidate = roadAt(a, i);
            if (candidate != null && candidate.getNodeCount() > 0) {
                RoadNode start = candidate.getFirstNode();
                RoadNode end = candidate.getLastNode();
                if ((start == a && end == b) || (start == b && end == a)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * The roads that meet at a node: index -1 is the node's own segment, then the roads behind
     * each next link, then those behind each previous link.
     */
    private static RoadElement roadAt(RoadNode node, int index) {
        if (index < 0) {
            return node.getSegment();
        }
        if (index < node.getNextCount()) {
            return node.getNextLink(index).getNode().getSegment();
        }
        return node.getPrevLink(index - node.getNextCount()).getNode().getSegment();
    }

    private static boolean contains(RoadElement road, RoadNode node) {
        for (int i = 0; i < road.getNodeCount(); i++) {
            if (road.getNode(i) == node) {
                return true;
            }
        }
        return false;
    }

    // ~~ Angles

    /**
     * The direction of travel through a node. A node with one way in and one way out takes the
     * direction from the node before it to the node after it, so a node at (10, 0) between (0, 0)
     * and (10, 10) gives pi/4. Otherwise the single way in decides (the end of a road that splits),
     * then the single way out (the start of a road after a merge), then the first way in, then the
     * first way out. A node with no links gives 0.
     */
    public static float getNodeAngle(RoadNode node) {
        int prevCount = node.getPrevCount();
        int nextCount = node.getNextCount();
        RoadNode prev = prevCount > 0 ? node.getPrevLink(0).getNode() : null;
        RoadNode next = nextCount > 0 ? node.getNextLink(0).getNode() : null;
        if (prevCount == 1 && nextCount == 1) {
            return angle(prev, next);
        }
        if (prevCount == 1) {
            return angle(prev, node);
        }
        if (nextCount == 1) {
            return angle(node, next);
        }
        if (prev != null) {
            return angle(prev, node);
        }
        if (next != null) {
            return angle(node, next);
        }
        return 0;
    }

    private static float angle(RoadNode from, RoadNode to) {
        return (float) Math.atan2(to.y - from.y, to.x - from.x);
    }

    // ~~ Points along a road

    /**
     * Fills out with the point at the given distance along the road and the road's direction
     * there, in degrees (a road running up gives 90). Returns out, or null when the road has fewer
     * than two nodes.
     */
    public static WeightedPoint getRoadPositionAngle(RoadElement road, float fromStart, float fromEnd, WeightedPoint out) {
        int gap = getRoadPointAtDistance(road, fromStart, fromEnd, out.position);
        if (gap < 0) {
            return null;
        }
        out.weight = angle(road.getNode(gap), road.getNode(gap + 1)) * MathUtils.radiansToDegrees;
        return out;
    }

    /**
     * Adds a node to the road at the given distance along it and returns it; a road that was
     * linked there runs through the new node afterwards. Returns null when the road has fewer than
     * two nodes.
     */
    public static RoadNode splitRoadAtDistance(RoadElement road, float fromStart, float fromEnd) {
        Vector2 point = new Vector2();
        int gap = getRoadPointAtDistance(road, fromStart, fromEnd, point);
        if (gap < 0) {
            return null;
        }
        return insertNode(road, gap + 1, point.x, point.y);
    }

    /**
     * Writes the point at the given distance along the road into out and returns i for the
     * stretch from node i to node i + 1 that holds it, or -1, leaving out alone, for a road with
     * fewer than two nodes. Distances past either end are held at that end. A point on a node
     * belongs to the stretch that starts there, except at the last node.
     */
    public static int getRoadPointAtDistance(RoadElement road, float fromStart, float fromEnd, Vector2 out) {
        int count = road.getNodeCount();
        if (count < 2) {
            return -1;
        }
        float length = 0;
        for (int i = 0; i < count - 1; i++) {
            length += distance(road.getNode(i), road.getNode(i + 1));
        }
        float target;
        if (fromStart >= 0 && fromEnd >= 0) {
            float sum = fromStart + fromEnd;
            target = sum > 0 ? length * fromStart / sum : 0;
        } else if (fromEnd >= 0) {
            target = length - fromEnd;
        } else {
            target = Math.max(fromStart, 0);
        }
        target = MathUtils.clamp(target, 0, length);

        // The last stretch of non-zero length that starts at or before the target holds it.
        int found = 0;
        float foundStart = 0;
        float foundLength = 0;
        float start = 0;
        for (int i = 0; i < count - 1; i++) {
            float gap = distance(road.getNode(i), road.getNode(i + 1));
            if (gap > 0 && start <= target) {
                found = i;
                foundStart = start;
                foundLength = gap;
            }
            start += gap;
        }
        float t = foundLength > 0 ? Math.min((target - foundStart) / foundLength, 1) : 0;
        RoadNode a = road.getNode(found);
        RoadNode b = road.getNode(found + 1);
        out.set(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
        return found;
    }

    private static float distance(RoadNode a, RoadNode b) {
        return (float) Math.hypot(b.x - a.x, b.y - a.y);
    }

    // ~~ Node counts

    /**
     * Gives a road of two nodes a third one halfway, and links the road's nodes in order where
     * they are not linked yet. Roads of fewer than two nodes are left alone.
     */
    public static void ensureMinNodes(RoadElement road) {
        ensureNodeCount(road, MIN_NODES);
    }

    /**
     * Adds nodes until the road has at least count, each halfway along the longest stretch, then
     * links the road's nodes in order where they are not linked yet. Roads of fewer than two nodes
     * are left alone.
     */
    public static void ensureNodeCount(RoadElement road, int count) {
        if (road.getNodeCount() < 2) {
            return;
        }
        while (road.getNodeCount() < count) {
            int longest = 0;
            float longestLength = -1;
            for (int i = 0; i < road.getNodeCount() - 1; i++) {
                float gap = distance(road.getNode(i), road.getNode(i + 1));
                if (gap > longestLength) {
                    longest = i;
                    longestLength = gap;
                }
            }
            RoadNode a = road.getNode(longest);
            RoadNode b = road.getNode(longest + 1);
            insertNode(road, longest + 1, (a.x + b.x) / 2, (a.y + b.y) / 2);
        }
        for (int i = 0; i < road.getNodeCount() - 1; i++) {
            if (!isLinked(road.getNode(i), road.getNode(i + 1))) {
                RoadNode.linkNodes(road.getNode(i), road.getNode(i + 1));
            }
        }
    }

    /**
     * Puts a new node of the road's type at x, y in place index, between the nodes now at index - 1
     * and index. If those two were linked, the link now runs through the new node.
     */
    private static RoadNode insertNode(RoadElement road, int index, float x, float y) {
        RoadNode prev = road.getNode(index - 1);
        RoadNode next = road.getNode(index);
        RoadNode node = road.getNetwork().createAt(x, y);
        node.setSegment(road);
        node.setLayer(prev.getLayer());
        road.insertNode(index, node);
        if (isLinked(prev, next)) {
            RoadNode.connectNodes(prev, next);
            RoadNode.linkNodes(prev, node);
            RoadNode.linkNodes(node, next);
        }
        return node;
    }

    private static boolean isLinked(RoadNode from, RoadNode to) {
        for (int i = 0; i < from.getNextCount(); i++) {
            if (from.getNextLink(i).getNode() == to) {
                return true;
            }
        }
        return false;
    }

    // ~~ Tests and removal

    /**
     * Whether the line from (x1, y1) to (x2, y2) crosses the road's centre line. rect is the box
     * around that line; a road whose bounding box it misses is rejected without looking at its
     * nodes.
     */
    public static boolean roadIntersectsRect(float x1, float y1, float x2, float y2, BoundingBox rect, RoadElement road) {
        if (road.getNodeCount() < 2 || !rect.intersects(road.getBoundingBox())) {
            return false;
        }
        for (int i = 0; i < road.getNodeCount() - 1; i++) {
            RoadNode a = road.getNode(i);
            RoadNode b = road.getNode(i + 1);
            if (Intersector.intersectSegments(x1, y1, x2, y2, a.x, a.y, b.x, b.y, null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a road out of the world: its connectors leave the roads on their other side and the
     * world's connector list, every link between its consecutive nodes is undone, and its inner
     * nodes, plus any end node left without links, leave the world's node list together with the
     * road itself. The road keeps its own node list.
     */
    public static void removeRoad(GameContext context, RoadElement road) {
        List<Connector> links = road.getLinks();
        for (int i = links.size() - 1; i >= 0; i--) {
            Connector connector = links.get(i);
            RoadElement other = connector.getOther(road);
            if (other != null && other != road) {
                other.removeLink(connector);
            }
            road.removeLink(connector);
            context.getConnectors().remove(connector);
        }

        for (int i = 0; i < road.getNodeCount() - 1; i++) {
            RoadNode.connectNodes(road.getNode(i), road.getNode(i + 1));
        }

        for (int i = 0; i < road.getNodeCount(); i++) {
            RoadNode node = road.getNode(i);
            boolean end = i == 0 || i == road.getNodeCount() - 1;
            if (!end || node.getLinkCount() == 0) {
                node.unlinkSides();
                context.getRoadNetwork().getNodes().remove(node);
            }
        }

        context.getRoadNetwork().getElements().remove(road);
    }

    /**
     * The direction of travel of a road at one of its nodes, in radians: at its first and last
     * node the road's own end angles, at an inner node the direction from the node before to the
     * node after. A node that is not on the road gives the node's own angle.
     */
    public static float angleAt(RoadElement road, RoadNode node) {
        int count = road.getNodeCount();
        if (count == 0) {
            return getNodeAngle(node);
        }
        if (node == road.getFirstNode()) {
            return road.getStartAngle();
        }
        if (node == road.getLastNode()) {
            return road.getEndAngle();
        }
        for (int i = 1; i < count - 1; i++) {
            if (road.getNode(i) == node) {
                return angle(road.getNode(i - 1), road.getNode(i + 1));
            }
        }
        return getNodeAngle(node);
    }

    // ~~ Simulation segments

    /**
     * A simulation segment of the road's actual type running the other way: new nodes at the
     * road's node positions in reverse order, linked in that order, each remembering the road
     * node it stands for. Used for the far side of a two-way road.
     */
    public static RoadElement createReverse(RoadElement road) {
        RoadElement reverse = copyRoad(road, true);
        reverse.setReversed(true);
        return reverse;
    }

    /**
     * The simulation segment of the road's actual type that runs along it: new nodes at the road's
     * node positions, linked in order. The road's nodes point at them as their simulation nodes,
     * and the road at the segment as its simulation element; the road is the segment's master.
     */
    public static RoadElement createCenter(RoadElement road) {
        RoadElement center = copyRoad(road, false);
        for (int i = 0; i < road.getNodeCount(); i++) {
            road.getNode(i).setSimulationNode(center.getNode(i));
        }
        return center;
    }

    /**
     * Joins the simulation copies the way their roads are joined: each copy ends at the first node
     * of every copy, running the same way, whose road its road leads into (for reverse copies,
     * whose road leads into its road) or starts at its road's end node, a copy of two nodes has a
     * third between them (so a link to a node of a copy names that copy), and a copy's nodes have
     * the simulation nodes of their road nodes' neighbours beside them.
     */
    public static void joinCopies(List<RoadElement> segments) {
        for (RoadElement copy : segments) {
            if (copy.getFirstNode() != copy.getFirstNode().getOriginalNode()) {
                ensureMinNodes(copy);
                copy.updateLengths();
            }
        }
        List<RoadElement[]> joins = new ArrayList<>();
        for (RoadElement from : segments) {
            RoadNode end = from.getLastNode();
            for (RoadElement to : segments) {
                RoadNode begin = to.getFirstNode();
                if (to != from && end != end.getOriginalNode() && begin != begin.getOriginalNode()
                        && from.isReversed() == to.isReversed()
                        && (end.getOriginalNode() == begin.getOriginalNode()
                                || (from.isReversed() ? isLinked(begin.getOriginalNode(), end.getOriginalNode())
                                : isLinked(end.getOriginalNode(), begin.getOriginalNode())))) {
                    joins.add(new RoadElement[]{from, to});
                }
            }
        }
        for (RoadElement[] join : joins) {
            RoadNode end = join[0].getLastNode();
            RoadNode begin = join[1].getFirstNode();
            if (end.getSegment() == join[0]) {
                shareNode(join[0], join[0].getNodeCount() - 1, begin);
            } else if (begin != end) {
                shareNode(join[1], 0, end);
            }
        }
        for (RoadElement from : segments) {
            for (int i = 0; i < from.getNodeCount(); i++) {
                RoadNode node = from.getNode(i);
                if (node.getOriginalNode().getSimulationNode() == node) {
                    node.setLeftNode(simulationNode(node.getOriginalNode().getLeftNode()));
                    node.setRightNode(simulationNode(node.getOriginalNode().getRightNode()));
                }
            }
        }
    }

    /**
     * Puts the node of the copy it joins in place of the copy's end node at the index (its first
     * or last), as the lanes of a scenario share their joins, so a vehicle passes the join node
     * when it leaves one copy for the other.
     */
    private static void shareNode(RoadElement copy, int index, RoadNode shared) {
        RoadNode own = copy.getNode(index);
        RoadNode beside = copy.getNode(index == 0 ? 1 : index - 1);
        if (index == 0) {
            RoadNode.connectNodes(own, beside);
            RoadNode.linkNodes(shared, beside);
        } else {
            RoadNode.connectNodes(beside, own);
            RoadNode.linkNodes(beside, shared);
        }
        copy.removeNode(index);
        copy.insertNode(index, shared);
        if (own.getOriginalNode().getSimulationNode() == own) {
            own.getOriginalNode().setSimulationNode(shared);
        }
    }

    private static RoadNode simulationNode(Object node) {
        return node instanceof RoadNode ? ((RoadNode) node).getSimulationNode() : null;
    }

    private static RoadElement copyRoad(RoadElement road, boolean reverse) {
        RoadElementType type = road.getNetwork().getActualType();
        RoadElement copy = type.createSegment();
        copy.setWidth(road.getWidth());
        copy.setRank(road.getRank());
        copy.setSpeed(road.getSpeed());
        copy.setLamp(road.isLamp());
        copy.setPriorityLevel(road.getPriorityLevel());
        for (VehicleKind kind : copy.getLaneTypes()) {
            copy.setLaneEnabled(kind, road.isLaneEnabled(kind));
        }
        int count = road.getNodeCount();
        RoadNode previous = null;
        for (int i = 0; i < count; i++) {
            RoadNode original = road.getNode(reverse ? count - 1 - i : i);
            RoadNode node = type.createAttached(original);
            node.set(original.x, original.y);
            node.setSegment(copy);
            node.setLayer(original.getLayer());
            node.setOriginalNode(original);
            node.setSpawnRates(original.getSpawnRates());
            node.setMajorNode(original.isMajorNode());
            copy.addNode(node);
            if (previous != null) {
                RoadNode.linkNodes(previous, node);
            }
            previous = node;
        }
        if (count >= 2) {
            float turn = reverse ? MathUtils.PI : 0;
            copy.setEndAngles(angleAt(road, copy.getFirstNode().getOriginalNode()) + turn,
                    angleAt(road, copy.getLastNode().getOriginalNode()) + turn);
        }
        copy.setSource(road);
        copy.setMaster(road);
        copy.updateLengths();
        copy.computeBounds();
        return copy;
    }

    /**
     * Cuts a segment into its chunks: for a segment of n chunks, n parts of equal length along it,
     * each a new segment of the same type whose master is the segment, with its own two linked
     * nodes at the chunk's ends, added to out in order. A segment of one chunk is left whole.
     */
    public static void divide(RoadElement segment, List<RoadElement> out) {
        int chunks = segment.getChunks();
        if (chunks <= 1 || segment.getNodeCount() < 2) {
            return;
        }
        float length = segment.getLength();
        Vector2 from = new Vector2();
        Vector2 to = new Vector2();
        for (int k = 0; k < chunks; k++) {
            getRoadPointAtDistance(segment, length * k / chunks, -1, from);
            getRoadPointAtDistance(segment, length * (k + 1) / chunks, -1, to);
            RoadElement part = partBetween(segment, segment.getNetwork(), from, to);
            part.setChunks(1);
            out.add(part);
        }
    }

    /**
     * Adds the lane changes of a segment: at every inner chunk boundary, a short segment from the
     * boundary on this segment to the next boundary on each neighbour beside it (left and right,
     * as the builder set them), so a vehicle can move over within one chunk. The lane changes are
     * new segments of the segment's type whose master is the segment.
     */
    public static void addLaneChanges(RoadElement segment, List<RoadElement> out) {
        int chunks = segment.getChunks();
        if (chunks <= 1 || segment.getNodeCount() < 2) {
            return;
        }
        RoadElement[] sides = { segment.getNextLeft(), segment.getNextRight() };
        Vector2 from = new Vector2();
        Vector2 to = new Vector2();
        for (RoadElement side : sides) {
            if (side == null || side == segment || side.getNodeCount() < 2) {
                continue;
            }
            float length = segment.getLength();
            float sideLength = side.getLength();
            for (int k = 1; k < chunks; k++) {
                getRoadPointAtDistance(segment, length * k / chunks, -1, from);
                getRoadPointAtDistance(side, sideLength * (k + 1) / chunks, -1, to);
                RoadElement change = partBetween(segment, segment.getNetwork(), from, to);
                change.setChunks(1);
                out.add(change);
            }
        }
    }

    private static RoadElement partBetween(RoadElement master, RoadElementType type, Vector2 from, Vector2 to) {
        RoadElement part = type.createSegment();
        part.setWidth(master.getWidth());
        part.setRank(master.getRank());
        part.setSpeed(master.getSpeed());
        part.setMaster(master);
        part.setSplit(master.isSplit());
        part.setMerge(master.isMerge());
        for (VehicleKind kind : part.getLaneTypes()) {
            part.setLaneEnabled(kind, master.isLaneEnabled(kind));
        }
        RoadNode a = type.createAt(from.x, from.y);
        RoadNode b = type.createAt(to.x, to.y);
        int layer = master.getFirstNode().getLayer();
        a.setLayer(layer);
        b.setLayer(layer);
        a.setSegment(part);
        b.setSegment(part);
        part.addNode(a);
        part.addNode(b);
        RoadNode.linkNodes(a, b);
        part.updateLengths();
        part.computeBounds();
        return part;
    }

    // ~~ Crossings

    /**
     * Records a crossing between two roads that cross without being joined: both on the same
     * level (rank / 2), sharing no node, and with some stretch of one crossing a stretch of the
     * other. The crossing goes to the context's crossing list and to both roads' intersections.
     * Returns whether one was found.
     */
    public static boolean intersect(GameContext context, RoadElement a, RoadElement b) {
        if (a == b || a.getNodeCount() < 2 || b.getNodeCount() < 2) {
            return false;
        }
        if (a.getRank() / 2 != b.getRank() / 2) {
            return false;
        }
        if (!a.getBoundingBox().intersects(b.getBoundingBox())) {
            return false;
        }
        for (int i = 0; i < a.getNodeCount(); i++) {
            if (contains(b, a.getNode(i))) {
                return false;
            }
        }
        Vector2 hit = new Vector2();
        for (int i = 0; i < a.getNodeCount() - 1; i++) {
            RoadNode a1 = a.getNode(i);
            RoadNode a2 = a.getNode(i + 1);
            for (int j = 0; j < b.getNodeCount() - 1; j++) {
                RoadNode b1 = b.getNode(j);
                RoadNode b2 = b.getNode(j + 1);
                // Roads that only touch at an end of either (roads meeting at a junction) do not cross.
                if (Intersector.intersectSegments(a1.x, a1.y, a2.x, a2.y, b1.x, b1.y, b2.x, b2.y, hit)
                        && !nearEnd(hit, a.getFirstNode(), a.getLastNode())
                        && !nearEnd(hit, b.getFirstNode(), b.getLastNode())) {
                    Crossing crossing = new Crossing(a, b);
                    context.getCrossings().add(crossing);
                    a.getIntersections().add(crossing);
                    b.getIntersections().add(crossing);
                    connect(context, a, b, hit);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The connector where two lanes cross: it decides which of their vehicles goes first and holds
     * those on the point (collisions are checked there), and makes both lanes turnable. A pair
     * keeps its connector over later builds; each build lists it again with the world's connectors.
     */
    private static void connect(GameContext context, RoadElement a, RoadElement b, Vector2 hit) {
        Connector connector = null;
        for (int i = 0; i < a.getLinks().size(); i++) {
            if (a.getLinks().get(i).getOther(a) == b) {
                connector = a.getLinks().get(i);
            }
        }
        if (connector == null) {
            connector = new Connector(hit.x, hit.y, hit.x, hit.y);
            connector.setLanes(a, b);
            connector.setEnabled(true);
            a.addLink(connector);
            b.addLink(connector);
            a.refreshState(false);
            b.refreshState(false);
        }
        context.getConnectors().add(connector);
        context.getActiveConnectors().add(connector);
    }

    private static boolean nearEnd(Vector2 point, RoadNode from, RoadNode to) {
        return point.dst(from.x, from.y) < END_TOLERANCE || point.dst(to.x, to.y) < END_TOLERANCE;
    }

    /**
     * Whether road a comes before road b where two roads meet at a connector: the higher priority
     * level first, then the higher rank, then the type with the higher priority tie-breaker, and
     * last the road placed earlier in the world.
     */
    public static boolean isRoadFirstInOrder(GameContext context, RoadElement a, RoadElement b) {
        if (b == null) {
            return true;
        }
        if (a == null) {
            return false;
        }
        if (a.getPriorityLevel() != b.getPriorityLevel()) {
            return a.getPriorityLevel() > b.getPriorityLevel();
        }
        if (a.getRank() != b.getRank()) {
            return a.getRank() > b.getRank();
        }
        int tieA = a.getNetwork().getPriorityTieBreaker();
        int tieB = b.getNetwork().getPriorityTieBreaker();
        if (tieA != tieB) {
            return tieA > tieB;
        }
        List<RoadElement> elements = context.getRoadNetwork().getElements();
        int indexA = elements.indexOf(a);
        int indexB = elements.indexOf(b);
        return indexA >= 0 && (indexB < 0 || indexA <= indexB);
    }

    /**
     * The first node of the chain a node lies on: its first previous link is followed back until a
     * node has none, or until a node comes round again on a closed chain.
     */
    public static RoadNode findRootNode(RoadNode node) {
        java.util.Set<RoadNode> passed = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<RoadNode, Boolean>());
        RoadNode root = node;
        while (root.getPrevCount() > 0 && passed.add(root)) {
            root = root.getPrevLink(0).getNode();
        }
        return root;
    }

    /**
     * Takes an overlay off the map: it leaves the world's overlays, and its editor points leave
     * the world's markers.
     */
    public static void removeRoadGroup(GameContext context, se.nornevan.software.trafficbuilder.entity.OverlayBase group) {
        context.removeOverlay(group);
        se.nornevan.software.trafficbuilder.draw.Marker[] points = group.getEditorPoints();
        for (int i = 0; i < points.length; i++) {
            context.getMarkers().remove(points[i]);
        }
    }

    /**
     * Checks where a road being placed meets an existing road. Each crossing of the two polylines,
     * up to two, fills a slot in order, naming the existing road and the end of it the crossing
     * lies nearer; slots left unused are null. Answers true when there are crossings and each one
     * lies within the tolerance of an end of the new road (the roads meet where they can be
     * joined) or away from the ends of both roads (a crossing they can share, as a footpath crosses
     * a road); false when the new road runs over an end of the existing one, or they do not meet.
     */
    public static boolean connectRoadPairWithSlotsAt(GameContext context, RoadElement existing, RoadElement road,
                                                     se.nornevan.software.trafficbuilder.model.traffic.CornerSlot[] slots, float tolerance) {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
        if (existing == road || existing.getNodeCount() < 2 || road.getNodeCount() < 2) {
            return false;
        }
        if (!existing.getBoundingBox().intersects(road.getBoundingBox())) {
            return false;
        }
        int found = 0;
        boolean clear = true;
        Vector2 hit = new Vector2();
        for (int i = 0; i < road.getNodeCount() - 1 && found < slots.length; i++) {
            RoadNode a1 = road.getNode(i);
            RoadNode a2 = road.getNode(i + 1);
            for (int j = 0; j < existing.getNodeCount() - 1 && found < slots.length; j++) {
                RoadNode b1 = existing.getNode(j);
                RoadNode b2 = existing.getNode(j + 1);
                if (Intersector.intersectSegments(a1.x, a1.y, a2.x, a2.y, b1.x, b1.y, b2.x, b2.y, hit)) {
                    boolean nearerLast = hit.dst(existing.getLastNode()) < hit.dst(existing.getFirstNode());
                    slots[found++] = new se.nornevan.software.trafficbuilder.model.traffic.CornerSlot(existing, nearerLast);
                    boolean atNewEnd = hit.dst(road.getFirstNode()) <= tolerance || hit.dst(road.getLastNode()) <= tolerance;
                    if (!atNewEnd && (hit.dst(existing.getFirstNode()) <= tolerance || hit.dst(existing.getLastNode()) <= tolerance)) {
                        clear = false;
                    }
                }
            }
        }
        return found > 0 && clear;
    }

    // ~~ Roads drawn with the road tool

    /** Straight pieces a curved connection is divided into. */
    private static final int CURVE_PIECES = 12;

    /**
     * A straight connection from start to end: its control points are the two ends. The handles
     * keep the start and end offsets for the road built from it, the layers are the two given, and
     * an end that is a road node is the junction the connection meets there.
     */
    public static RampCandidate straight(Vector2 start, Vector2 end, int width, float startOffset, float endOffset,
                                         int startLayer, int endLayer) {
        float[][] points = new float[][] { { start.x, start.y }, { end.x, end.y } };
        return candidate(points, start, end, startOffset, endOffset, startLayer, endLayer);
    }

    /**
     * A connection bending towards control: the quadratic curve from start to end with control as
     * its middle control point, divided into straight pieces. Otherwise as {@link #straight}.
     */
    public static RampCandidate curved(Vector2 start, Vector2 control, Vector2 end, int width, float startOffset,
                                       float endOffset, int startLayer, int endLayer) {
        float[][] points = new float[CURVE_PIECES + 1][];
        for (int i = 0; i <= CURVE_PIECES; i++) {
            float t = i / (float) CURVE_PIECES;
            float u = 1 - t;
            points[i] = new float[] { u * u * start.x + 2 * u * t * control.x + t * t * end.x,
                    u * u * start.y + 2 * u * t * control.y + t * t * end.y };
        }
        return candidate(points, start, end, startOffset, endOffset, startLayer, endLayer);
    }

    /**
     * A connection shaped by its ends alone, for when no control point can be placed: the cubic
     * curve that leaves start and reaches end along the roads they lie on, each handle a third of
     * the distance between the ends long. An end on no road points straight at the other end.
     * Otherwise as {@link #straight}.
     */
    public static RampCandidate combined(Vector2 start, Vector2 end, int width, float startOffset, float endOffset,
                                         int startLayer, int endLayer) {
        float third = start.dst(end) / 3f;
        Vector2 c1 = new Vector2(end).sub(start).setLength(third);
        Vector2 c2 = new Vector2(start).sub(end).setLength(third);
        RoadNode startNode = endNodeOf(start);
        RoadNode endNode = endNodeOf(end);
        if (startNode != null) {
            c1.set(third, 0).rotateRad(getNodeAngle(startNode));
        }
        if (endNode != null) {
            c2.set(-third, 0).rotateRad(getNodeAngle(endNode));
        }
        c1.add(start);
        c2.add(end);
        float[][] points = new float[CURVE_PIECES + 1][];
        for (int i = 0; i <= CURVE_PIECES; i++) {
            float t = i / (float) CURVE_PIECES;
            float u = 1 - t;
            float a = u * u * u;
            float b = 3 * u * u * t;
            float c = 3 * u * t * t;
            float d = t * t * t;
            points[i] = new float[] { a * start.x + b * c1.x + c * c2.x + d * end.x,
                    a * start.y + b * c1.y + c * c2.y + d * end.y };
        }
        return candidate(points, start, end, startOffset, endOffset, startLayer, endLayer);
    }

    /**
     * The road a candidate would give, to be drawn while it is edited: new nodes of the type on
     * its control points, the first standing on start and the last on end, linked in order. The
     * road is not put into the world.
     */
    public static RoadElement preview(RoadElementType type, RampCandidate candidate, Vector2 start, Vector2 end,
                                      int width) {
        return buildRoad(type, candidate, start, end, width, false);
    }

    /**
     * The road a candidate gives, ready for {@link #commit}: like {@link #preview}, except that an
     * end which is a road node of the world is taken into the road itself, so the new road is
     * linked to the road it meets there.
     */
    public static RoadElement build(RoadElementType type, GameContext context, RampCandidate candidate, Vector2 start,
                                    Vector2 end, int width) {
        return buildRoad(type, candidate, start, end, width, true);
    }

    /**
     * Puts a built road into the world: its new nodes join the world's nodes and the road joins
     * its segments, with its lengths, bounds and rank worked out. With findCrossings the road's
     * crossings with the other roads are found as well.
     */
    public static void commit(GameContext context, RoadElement road, boolean findCrossings) {
        for (int i = 0; i < road.getNodeCount(); i++) {
            RoadNode node = road.getNode(i);
            if (!context.getNodes().contains(node)) {
                context.getNodes().add(node);
            }
        }
        road.updateLengths();
        road.computeBounds();
        road.computeRank();
        if (findCrossings) {
            for (int i = 0; i < context.getRoadElements().size(); i++) {
                intersect(context, road, context.getRoadElements().get(i));
            }
        }
        if (road instanceof se.nornevan.software.trafficbuilder.road.node.ColorModel) {
            context.getRoadElements().add((se.nornevan.software.trafficbuilder.road.node.ColorModel) road);
        }
    }

    private static RampCandidate candidate(float[][] points, Vector2 start, Vector2 end, float startOffset,
                                           float endOffset, int startLayer, int endLayer) {
        RampCandidate candidate = new RampCandidate();
        candidate.setControlPoints(points, new float[] { startOffset, endOffset });
        candidate.setLayers(startLayer, endLayer);
        RoadNode startNode = endNodeOf(start);
        RoadNode endNode = endNodeOf(end);
        candidate.setJunctions(startNode, endNode);
        if (startNode != null) {
            candidate.setStartRoad(startNode, false);
        }
        if (endNode != null) {
            candidate.setEndRoad(endNode, true);
        }
        return candidate;
    }

    /** The road node an end of a connection stands on, or null for a free point. */
    private static RoadNode endNodeOf(Vector2 end) {
        return end instanceof RoadNode ? (RoadNode) end : null;
    }

    /**
     * Nodes on the candidate's control points, the first half on its start layer and the rest on
     * its end layer; with joinEnds an end standing on a road node uses that node. Each end is a
     * major node (a junction or a road's end, as the editor picks them) unless one road runs into
     * it and one out of it.
     */
    private static RoadElement buildRoad(RoadElementType type, RampCandidate candidate, Vector2 start, Vector2 end,
                                         int width, boolean joinEnds) {
        float[][] points = candidate.getControlPoints();
        RoadElement road = type.createSegment();
        road.setWidth(width);
        float[] offsets = candidate.getHandles();
        road.setOffsets(offsets[0], offsets[1]);
        RoadNode previous = null;
        for (int i = 0; i < points.length; i++) {
            boolean first = i == 0;
            boolean last = i == points.length - 1;
            RoadNode node;
            if (joinEnds && first && endNodeOf(start) != null) {
                node = (RoadNode) start;
                // A node nothing leaves yet (a road's end) takes the new road as the one that
                // starts there, as a road's own nodes do.
                if (node.getNextCount() == 0) {
                    node.setSegment(road);
                }
            } else if (joinEnds && last && endNodeOf(end) != null) {
                node = (RoadNode) end;
            } else {
                float x = first ? start.x : last ? end.x : points[i][0];
                float y = first ? start.y : last ? end.y : points[i][1];
                node = type.createAt(x, y);
                node.setLayer(i < points.length / 2 ? candidate.getStartLayer() : candidate.getEndLayer());
                if (!last) {
                    node.setSegment(road);
                }
            }
            road.addNode(node);
            if (previous != null) {
                RoadNode.linkNodes(previous, node);
            }
            previous = node;
        }
        for (RoadNode tip : new RoadNode[] { road.getFirstNode(), road.getLastNode() }) {
            tip.setMajorNode(tip.getPrevCount() != 1 || tip.getNextCount() != 1);
        }
        road.updateLengths();
        road.computeBounds();
        road.computeRank();
        return road;
    }
}
