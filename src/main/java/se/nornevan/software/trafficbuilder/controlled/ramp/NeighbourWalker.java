/*
 * Walks a chain of road nodes one step at a time along left or right links, and keeps going
 * through nodes whose links point the opposite way. start sets the node and direction and must
 * come before getNext2. getMost2 repeats the step until it fails and returns the last node
 * reached. A step counter ends any walk after 64 nodes.
 */
package se.nornevan.software.trafficbuilder.controlled.ramp;

import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class NeighbourWalker {

    private int steps;

    private RoadNode current;
    private boolean forward;
    private boolean flipped;
    /**
     * When true, the walk stops at a node whose class differs from the current node's class.
     */
    private boolean sameType;

    public void start(RoadNode current, boolean forward) {
        start(current, forward, false);
    }

    public NeighbourWalker start(RoadNode node, boolean forward, boolean sameType) {
        this.current = node;
        this.forward = forward;
        this.flipped = false;
        this.sameType = sameType;
        this.steps = 0;

        return this;
    }

    public RoadNode getNext2() {
        if (current == null) {
            return null;
        }

        // The count runs across calls since start, so a walk yields at most 64 nodes before
        // returning null.
        if (++steps > 64) {
            System.err.println("More than 64 neighbours, broken getNext()");
            return null;
        }

        Marker next;
        if (forward) {
            next = current.getLeftNode();
        } else {
            next = current.getRightNode();
        }

        // Anything that is not a RoadNode, including null, ends the walk.
        if (!(next instanceof RoadNode) ||
                (sameType && next.getClass() != current.getClass())) {
            return null;
        }

        RoadNode candidate = (RoadNode)next;

        // If the candidate links back to the current node on the same side that was followed, its
        // orientation is reversed. The direction is swapped to keep moving away from where the
        // walk came from, and flipped is true after an odd number of such reversals.
        if ((forward && candidate.getLeftNode() == current) || (!forward && candidate.getRightNode() == current)) {
            flipped = !flipped;
            forward = !forward;
        }

        current = candidate;
        return candidate;
    }

    public RoadNode getMost2() {
        // If the first step fails, the starting node itself is returned.
        RoadNode most = current;
        RoadNode next;
        int i = 0;
        while((next = getNext2()) != null) {
            // On reaching the 64th node, that node is returned directly.
            if (++i >= 64) {
                System.err.println("More than 64 neighbours, broken getMost()");
                return next;
            }

            most = next;
        }

        return most;
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * The current walking direction: true while the walk follows left links. It starts as given
     * to start and changes at each reversal.
     */
    public boolean isForward() {
        return forward;
    }

}
