/*
 * Mutable holder for a node id, target node, offset, count and weight; weight starts at 1 and the
 * other fields at Java defaults.
 */
package se.nornevan.software.trafficbuilder.road.node;

import lombok.Getter;
import lombok.Setter;

public class Destination {

    @Getter @Setter private int nodeId;
    @Getter @Setter private RoadNode node;
    @Getter @Setter private float offset;
    @Getter @Setter private int count;
    @Getter @Setter private float weight = 1f;

}
