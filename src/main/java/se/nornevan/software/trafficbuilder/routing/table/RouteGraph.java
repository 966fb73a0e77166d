/*
 * Turns road lanes into a directed weighted graph for one vehicle type and pulls tracks out of it.
 * init must run before trackFor: it fills the spawn/exit pair table, stores the lists and adds one
 * edge per lane enabled for this type. Every spawning node collapses to vertex 0, and every other
 * node takes its list index plus one. As a result each search starts at 0 and may leave from any
 * spawner.
 */
package se.nornevan.software.trafficbuilder.routing.table;

import java.util.Iterator;
import java.util.List;

import se.common.util.data.Graph;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.BufferedLookahead;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;

public class RouteGraph {

    private List<RoadElement> lanes;
    private Graph<RouteNode> graph;
    private List<RoadNode> nodes;
    private List<RoadNode> exits;
    private ValueTable<RoadNode, Track> pairs = new ValueTable<>();
    private final VehicleClass.VehicleKind type;

    public RouteGraph(VehicleClass.VehicleKind type) {
        super();
        this.type = type;
    }

    /**
     * Init graph
     */
    public void init(List<RoadNode> nodes, final List<RoadElement> lanes, final List<RoadNode> spawns, final List<RoadNode> exits) {
        this.pairs.initialize(spawns, exits, true);
        this.exits = exits;
        this.lanes = lanes;
        this.nodes = nodes;
        // One vertex per node, plus the shared spawn vertex 0.
        this.graph = new Graph<RouteNode>(nodes.size() + 1);
        for (int i = 0; i < lanes.size(); i++) {
            // Lanes not enabled for this vehicle type get no edge, so routes never use them.
            if (lanes.get(i).isLaneEnabled(this.type)) {
                addLane(lanes.get(i));
            }
        }
    }

    public RouteNode addLane(RoadElement lane) {
        int first = nodeIndex(lane.getFirstNode());
        int last = nodeIndex(lane.getLastNode());
        RouteNode node = new RouteNode(lane, first, last);
        this.graph.addEdge(node);
        return node;
    }

    public List<RoadElement> getLanes() {
        return lanes;
    }

    public List<RoadNode> getNodes() {
        return nodes;
    }


    private int nodeIndex(RoadNode node) {
        // Spawning is index 0 (this means that all spawners are first node in the graph)
        if (node.hasSpawning()) {
            return 0;
        } else {
            // Node are indexed after one (since all spawners are in index 0)
            return nodes.indexOf(node) + 1;
        }
    }

    /**
     * Returns a track for a route in an target directed graph
     *
     * @param node the exit node of the route
     * @return a route for the spawner/exit combination
     */
    public Track trackFor(RoadNode node) {
        // The exit's position in the exit list goes to the lookahead, separately from its graph
        // vertex index.
        return findTrack(0, nodeIndex(node), exits.indexOf(node));
    }


    /**
     * A route calculation from an spawner to an exit
     */
    private Track findTrack(final int startIndex, final int endIndex, final int exitIndex) {
        // Calculate route
        Iterator<RouteNode> nodes = graph.findPath(startIndex, endIndex);
        // Returns null when no path joins the spawn vertex to the target, so callers must handle a
        // missing track.
        if (nodes == null) {
            return null;
        }
        BufferedLookahead track = new BufferedLookahead(exitIndex);
        while (nodes.hasNext()) {
            // Lanes are appended in the order the path iterator yields its edges.
            track.addLane(nodes.next().getLane());
        }
        return track;
    }
}
