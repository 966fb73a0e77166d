package se.nornevan.software.trafficbuilder.controlled.ramp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.nornevan.software.trafficbuilder.host.GdxHost;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.traffic.CornerSlot;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;

@RunWith(RobolectricTestRunner.class)
public class RoadCurvesTest {

    @Before
    public void startTheEngine() {
        // A lane's markings are Assets regions, so lanes are made inside a started libGDX app.
        GdxHost.start();
    }

    /** A traffic lane through the given points, each node linked to the next. */
    public static RoadElement road(float... points) {
        RoadElement road = RoadElementType.TRAFFIC_LANE.createSegment();
        RoadNode previous = null;
        for (int i = 0; i < points.length; i += 2) {
            RoadNode node = RoadElementType.TRAFFIC_LANE.createNode();
            node.set(points[i], points[i + 1]);
            node.setSegment(road);
            road.addNode(node);
            if (previous != null) {
                RoadNode.linkNodes(previous, node);
            }
            previous = node;
        }
        return road;
    }

    @Test
    public void splitAtDistancePutsALinkedNodeOnTheRoad() {
        RoadElement road = road(0, 0, 100, 0, 100, 100);

        // 130 along the road is 30 up the second stretch.
        RoadNode split = RoadCurves.splitRoadAtDistance(road, 130, -1);

        assertEquals(4, road.getNodeCount());
        assertSame(split, road.getNode(2));
        assertEquals(100, split.x, 0.01f);
        assertEquals(30, split.y, 0.01f);
        // The link from the second node to the last now runs through the new node.
        assertSame(split, road.getNode(1).getNextLink(0).getNode());
        assertSame(road.getNode(3), split.getNextLink(0).getNode());

        // Measured from the end, and past the start, the point is held at the ends.
        RoadCurves.splitRoadAtDistance(road, -1, 10);
        assertEquals(90, road.getNode(3).y, 0.01f);
        assertEquals(0, RoadCurves.splitRoadAtDistance(road, -500, -1).x, 0.01f);
    }

    @Test
    public void crossingRoadsIntersectButRoadsMeetingAtAnEndDoNot() {
        GameContext context = new GameContext();
        RoadElement across = road(0, 50, 100, 50);
        RoadElement down = road(50, 0, 50, 100);

        assertTrue(RoadCurves.intersect(context, across, down));
        assertEquals(1, context.getCrossings().size());
        assertSame(across, context.getCrossings().get(0).getFirst());
        assertEquals(1, down.getIntersections().size());

        // A road that ends on another one meets it at a junction and does not cross it.
        RoadElement ending = road(0, 0, 0, 50);
        RoadElement fromEnd = road(0, 50, 50, 80);
        assertFalse(RoadCurves.intersect(context, ending, fromEnd));
        // Roads apart never cross.
        assertFalse(RoadCurves.intersect(context, across, road(200, 0, 200, 100)));
        assertEquals(1, context.getCrossings().size());
    }

    @Test
    public void aNewRoadMayCrossAnotherOrMeetItAtItsOwnEndsButNotRunOverItsEnd() {
        GameContext context = new GameContext();
        CornerSlot[] slots = new CornerSlot[2];
        RoadElement existing = road(0, 50, 100, 50);

        // Across the middle of both (a footpath across a road), and starting on the existing road.
        assertTrue(RoadCurves.connectRoadPairWithSlotsAt(context, existing, road(50, 0, 50, 100), slots, 1));
        assertSame(existing, slots[0].getRoad());
        assertTrue(RoadCurves.connectRoadPairWithSlotsAt(context, existing, road(50, 50, 80, 100), slots, 1));
        // Over the existing road's end, and not meeting it at all.
        assertFalse(RoadCurves.connectRoadPairWithSlotsAt(context, existing, road(100, 0, 100, 100), slots, 1));
        assertFalse(RoadCurves.connectRoadPairWithSlotsAt(context, existing, road(0, 0, 100, 0), slots, 1));
        assertNull(slots[0]);
    }
}
