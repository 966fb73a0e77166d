/*
 * Finds a stretch of road whose traffic can move onto a neighbouring lane or node, zeroes the
 * vehicle densities along it, and later writes them back. A subclass calls planJunctionMerge or
 * planMerge to get a MergePlan. It passes that plan to captureDensities when the event begins and
 * the same plan to restoreDensities when it ends. Both planners check lane compatibility with
 * lanesCompatible and capacity with hasMergeSpace across the GameContext categories. The saved
 * values sit in one list in walk order, so each capture must be matched by one restore over the
 * same plan.
 */
package se.nornevan.software.trafficbuilder.controlled.events;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.lane.LaneElement;
import se.nornevan.software.trafficbuilder.road.node.LaneChangeModel;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.world.road.route.demand.DensityMap;
import se.nornevan.software.trafficbuilder.model.road.route.density.TrafficConstants;

// base class for events that clear the vehicle densities along a road stretch for a while and restore them later.
public abstract class LaneMergeEvent extends DelayedEvent {

    // minimum length of the incoming road for planJunctionMerge
    private static final int delayTicks = (int) Units.toInternal(1000.0);

    /**
     * Values are stored node by node, link by link, lane type by lane type and category by
     * category. The position in the list is the only link between a value and its slot.
     */
    private final List<Float> savedDensities = new ArrayList<>();  // density values from the last captureDensities() call, restored by restoreDensities()

    private final GameContext model;

    public LaneMergeEvent(float minDuration, float maxDuration, GameContext model) {
        super(minDuration, maxDuration);
        this.model = model;
    }

    // --- MergePlan ---

    public static class MergePlan {
        public RoadNode junction;      // node at which the walk from mergeLane ends
        public RoadElement mergeLane;  // segment at which the walk starts
        public int mergeType;          // 1 = left side, 2 = right side, 3 = both sides
        public Object extra;           // free for subclasses
    }

    // --- shared planning helpers ---

    // checks whether the road entering junction has compatible siblings leading to the left and/or right
    // neighbour of the junction's original node, and whether those neighbours have room for its traffic.
    // returns null if no plan is possible.
    protected MergePlan planJunctionMerge(RoadNode junction) {
        // Only the junction's first previous link and first next link are looked at. The incoming
        // road must be at least delayTicks long.
        RoadElement inRoad = junction.getPrevLink(0).getNode().getSegment();
        RoadElement outRoad = junction.getNextLink(0).getNode().getSegment();
        RoadNode endNode = junction.getOriginalNode();
        if (inRoad.getLength() < delayTicks) {
            return null;
        }

        boolean leftOk = false;
        boolean rightOk = false;
        // Siblings are the segments leaving the incoming road's first node. A compatible sibling
        // ending at endNode's left neighbour sets leftOk; otherwise, one ending at the right
        // neighbour sets rightOk.
        for (int i = 0; i < inRoad.getFirstNode().getNextCount(); i++) {
            RoadElement sibling = inRoad.getFirstNode().getNextLink(i).getNode().getSegment();
            RoadNode siblingTarget = sibling.getLastNode().getOriginalNode();
            if (!lanesCompatible(inRoad, sibling)) {
                continue;
            }
            if (siblingTarget == endNode.getLeftNode()) {
                leftOk = true;
            } else if (siblingTarget == endNode.getRightNode()) {
                rightOk = true;
            }
        }
        if (!leftOk && !rightOk) {
            return null;
        }

        // both neighbours must exist and must not be dead ends
        if (endNode.getLeftNode() == null
                || (endNode.getLeftNode() instanceof RoadNode
                        && ((RoadNode) endNode.getLeftNode()).getSimulationNode().getNextCount() == 0)) {
            return null;
        }
        if (endNode.getRightNode() == null
                || (endNode.getRightNode() instanceof RoadNode
                        && ((RoadNode) endNode.getRightNode()).getSimulationNode().getNextCount() == 0)) {
            return null;
        }

        // Each side's rules come from the segment behind the first next link of that neighbour's
        // simulation node. A side that did not qualify passes null, which hasMergeSpace treats as
        // having no room. Even a one-sided plan needs both neighbours to exist and to have onward
        // links.
        DensityMap leftRules = leftOk ? ((RoadNode) endNode.getLeftNode()).getSimulationNode().getNextLink(0).getNode().getSegment().getRules() : null;
        DensityMap rightRules = rightOk ? ((RoadNode) endNode.getRightNode()).getSimulationNode().getNextLink(0).getNode().getSegment().getRules() : null;
        if (!hasMergeSpace(outRoad, leftRules, rightRules)) {
            return null;
        }

        MergePlan plan = new MergePlan();
        // Both sides give 3, only right gives 2, and only left gives 1. mergeLane is the incoming
        // road, so the capture walk starts at its last node.
        plan.mergeType = leftOk && rightOk ? 3 : rightOk ? 2 : 1;
        plan.junction = junction;
        plan.mergeLane = inRoad;
        return plan;
    }

    // checks whether the traffic of sharedRoad can move to a sibling lane beside it.
    // returns null if no plan is possible.
    protected MergePlan planMerge(RoadElement sharedRoad) {
        if (sharedRoad.getLastNode().getSimulationNode().getNextCount() == 0) {
            return null;  // the road must not be a dead end
        }
        // Read before the checks below. It is the segment behind the first next link of the road's
        // end, and its densities must fit into the sibling's onward segment.
        RoadElement preferredAfter = sharedRoad.getLastNode().getSimulationNode().getNextLink(0).getNode().getSegment();
        if (sharedRoad.getFirstNode().getNextCount() != 1 || sharedRoad.getFirstNode().getPrevCount() != 1) {
            return null;  // the road must have exactly one link on each side of its first node
        }

        RoadElement leftSibling = RoadCurves.findSharedRoad(sharedRoad);
        RoadElement rightSibling = RoadCurves.findSharedRoadAtEnd(sharedRoad);

        // Siblings that are not LaneElement instances are dropped, so only lane siblings count.
        leftSibling = leftSibling instanceof LaneElement ? leftSibling : null;
        rightSibling = rightSibling instanceof LaneElement ? rightSibling : null;

        if (leftSibling != null && rightSibling != null) {
            // These casts require sharedRoad to be a LaneChangeModel whenever both siblings exist.
            boolean sharedLeft = ((LaneChangeModel) sharedRoad).isSpawnLeft();
            boolean sharedRight = ((LaneChangeModel) sharedRoad).isSpawnRight();
            if (sharedLeft && sharedRight) {
                return null;
            }
        }

        if (leftSibling == null && rightSibling == null) {
            return null;  // sharedRoad is not beside any lane
        }

        // the left sibling is preferred over the right one
        RoadElement viable = leftSibling != null ? leftSibling : rightSibling;
        if (!lanesCompatible(sharedRoad, viable)) {
            return null;
        }

        // The first node's simulation node must have exactly one qualifying non-reversed segment
        // among its previous links. That segment becomes the plan's mergeLane, so the capture walk
        // begins upstream of sharedRoad.
        RoadElement activePassable = findOnlyOutgoing(sharedRoad.getFirstNode().getSimulationNode());
        if (activePassable == null) {
            return null;
        }

        // the first branch of activePassable that leads to a neighbour of sharedRoad's first node must accept its lanes
        boolean linked = false;
        for (int i = 0; i < activePassable.getFirstNode().getNextCount(); i++) {
            RoadElement branch = activePassable.getFirstNode().getNextLink(i).getNode().getSegment();
            RoadNode branchEnd = branch.getLastNode().getOriginalNode();
            if (branchEnd == sharedRoad.getFirstNode().getLeftNode()
                    || branchEnd == sharedRoad.getFirstNode().getRightNode()) {
                // Only the first branch that reaches either neighbour is judged. break ends the
                // search even when that branch fails compatibility.
                linked = lanesCompatible(sharedRoad, branch);
                break;
            }
        }
        if (!linked) {
            return null;
        }

        // the sibling must not be a dead end
        if (viable.getLastNode().getSimulationNode().getNextCount() == 0) {
            return null;
        }

        // The sibling's onward segment supplies the only rule set, and the right-side slot is
        // passed as null.
        RoadElement actingAfter = viable.getLastNode().getSimulationNode().getNextLink(0).getNode().getSegment();
        if (!hasMergeSpace(preferredAfter, actingAfter.getRules(), null)) {
            return null;
        }

        MergePlan plan = new MergePlan();
        // Choosing the right sibling gives 2; otherwise the type is 1. This planner never produces
        // type 3.
        plan.mergeType = viable != leftSibling ? 2 : 1;
        plan.junction = sharedRoad.getLastNode().getSimulationNode();
        plan.mergeLane = activePassable;
        return plan;
    }

    // true if every enabled lane on fromRoad is also enabled on toRoad
    private boolean lanesCompatible(RoadElement fromRoad, RoadElement toRoad) {
        // The loop runs over fromRoad's array length, so toRoad's array must be at least as long.
        // Lanes disabled on fromRoad are not checked.
        boolean[] toLanes = toRoad.getEnabledLanes();
        boolean[] fromLanes = fromRoad.getEnabledLanes();
        for (int i = 0; i < fromLanes.length; i++) {
            if (fromLanes[i] && !toLanes[i]) {
                return false;
            }
        }
        return true;
    }

    // for every positive density of an enabled vehicle kind on roadWithLanes, one of the sibling rule sets
    // must have a positive density for the same category and kind that is less than it plus a margin.
    // a road without rules never has space.
    private boolean hasMergeSpace(RoadElement roadWithLanes, DensityMap leftSibRules, DensityMap rightSibRules) {
        VehicleClass.VehicleKind[] mainTypes = roadWithLanes.getLaneTypes();
        DensityMap mainRules = roadWithLanes.getRules();

        if (mainRules == null) {
            return false;
        }

        // The margin lets a sibling be slightly denser than the main road. A sibling value passes
        // only if it is positive and below mainVal + eps, so a value exactly equal to mainVal +
        // eps fails.
        float eps = TrafficConstants.minGap * 1.2f;
        for (int m = 0; m < mainTypes.length; m++) {
            if (!roadWithLanes.isLaneEnabled(mainTypes[m])) {
                continue;
            }
            for (int c = 0; c < model.getExitNodes().size(); c++) {
                float mainVal = mainRules.weightFor(c, mainTypes[m]);
                // Zero or negative main densities need no room, so a road that has rules but only
                // zero densities passes.
                if (mainVal <= 0f) {
                    continue;
                }
                float leftVal;
                boolean leftOk = leftSibRules != null && (leftVal = leftSibRules.weightFor(c, mainTypes[m])) > 0f
                        && leftVal - eps < mainVal;
                float rightVal;
                boolean rightOk = rightSibRules != null && (rightVal = rightSibRules.weightFor(c, mainTypes[m])) > 0f
                        && rightVal - eps < mainVal;
                // Either side is enough for a given category and kind. With both rule sets null,
                // any positive main density fails.
                if (!leftOk && !rightOk) {
                    return false;
                }
            }
        }
        return true;
    }

    // --- capture / restore helpers ---

    // walk from plan.mergeLane to plan.junction, save every density of the segments entering each node on
    // the way (the merge lane itself and reversed segments) and set the positive ones to zero.
    protected void captureDensities(MergePlan plan) {
        savedDensities.clear();
        RoadElement probe = plan.mergeLane;
        while (true) {
            // Looks at every segment arriving at the current end node, keeping only the merge lane
            // itself and reversed segments.
            for (int i = 0; i < probe.getLastNode().getPrevCount(); i++) {
                RoadElement road = probe.getLastNode().getPrevLink(i).getNode().getSegment();
                if (road != plan.mergeLane && !road.isReversed()) {
                    continue;
                }
                DensityMap rules = road.getRules();
                if (rules == null) {
                    continue;
                }

                VehicleClass.VehicleKind[] types = road.getLaneTypes();

                for (int j = 0; j < types.length; j++) {
                    for (int m = 0; m < model.getExitNodes().size(); m++) {
                        float val = rules.weightFor(m, types[j]);

                        // every value is saved so that restoreDensities puts each one back in its own place
                        savedDensities.add(val);
                        // For example, a kept road with 2 lane types and 3 categories appends 6
                        // values, zeros included, and sets only the positive ones to 0.
                        if (val > 0f) {
                            rules.setDensity(m, types[j], 0f);
                        }
                    }
                }
            }
            // The check comes after the node is processed, so the segments entering the junction
            // itself are captured too. Otherwise the walk moves on through findOnlyIncoming of the
            // current end node.
            if (probe.getLastNode() == plan.junction) {
                break;
            }
            probe = LaneMergeEvent.findOnlyIncoming(probe.getLastNode());
        }
    }

    // walk the same way as captureDensities and put the saved values back into densities that are still zero.
    protected void restoreDensities(MergePlan plan) {
        // There is nothing to do if no capture came first, or if a restore has already run.
        if (savedDensities.isEmpty()) {
            return;
        }
        int savedCounter = 0;
        RoadElement probe = plan.mergeLane;
        while (true) {
            for (int i = 0; i < probe.getLastNode().getPrevCount(); i++) {
                RoadElement road = probe.getLastNode().getPrevLink(i).getNode().getSegment();
                if (road != plan.mergeLane && !road.isReversed()) {
                    continue;
                }

                DensityMap rules = road.getRules();
                if (rules == null) {
                    continue;
                }

                VehicleClass.VehicleKind[] types = road.getLaneTypes();

                for (int j = 0; j < types.length; j++) {
                    for (int m = 0; m < model.getExitNodes().size(); m++) {
                        // savedCounter advances exactly as the capture loop did. The path, lane
                        // types, presence of rules and category count must not change in between,
                        // or values land in the wrong slots.
                        float saved = savedDensities.get(savedCounter++);
                        // Only slots still at zero are overwritten, so a density set to a non-zero
                        // value while the event ran is kept.
                        if (rules.weightFor(m, types[j]) == 0f) {
                            rules.setDensity(m, types[j], saved);
                        }
                    }
                }
            }
            if (probe.getLastNode() == plan.junction) {
                break;
            }
            probe = LaneMergeEvent.findOnlyIncoming(probe.getLastNode());
        }
        // Clearing makes a repeated restore do nothing.
        savedDensities.clear();
    }

}
