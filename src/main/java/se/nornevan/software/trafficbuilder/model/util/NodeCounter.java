/*
 * Counts the signal connections of a light program: the distinct nodes of a connection list that
 * still carry a light. A node listed twice, or one whose light was removed, is not counted again.
 */
package se.nornevan.software.trafficbuilder.model.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public final class NodeCounter {

    private NodeCounter() {
    }

    public static int count(List<? extends RoadNode> nodes) {
        Set<RoadNode> seen = new HashSet<>();
        for (RoadNode node : nodes) {
            if (node != null && node.isLight()) {
                seen.add(node);
            }
        }
        return seen.size();
    }
}
