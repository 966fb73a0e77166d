/*
 * Tests Graph's path search with a small edge type: the cheapest path is chosen over a shorter but
 * dearer one and is returned in travel order, and the search answers null when no path exists.
 */
package se.common.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Iterator;

import org.junit.Test;

public class GraphTest {

    private static class Lane extends Edge {
        final int from, to, cost;

        Lane(int from, int to, int cost) {
            this.from = from;
            this.to = to;
            this.cost = cost;
        }

        @Override public int getFrom() { return from; }
        @Override public int getTo() { return to; }
        @Override public int getCost() { return cost; }
    }

    @Test
    public void findsTheCheapestPathInTravelOrder() {
        Graph<Lane> graph = new Graph<>(4);
        // The direct edge costs 500, more than the 300 of the three-step route, so the search must
        // weigh cost and not the number of edges.
        Lane direct = new Lane(0, 3, 500);
        Lane first = new Lane(0, 1, 100);
        Lane second = new Lane(1, 2, 100);
        Lane third = new Lane(2, 3, 100);
        // The edges are added out of travel order, so the order of the iterator must come from the
        // path itself and not from insertion.
        graph.addEdge(direct);
        graph.addEdge(third);
        graph.addEdge(first);
        graph.addEdge(second);

        Iterator<Lane> path = graph.findPath(0, 3);
        assertEquals(first, path.next());
        assertEquals(second, path.next());
        assertEquals(third, path.next());
        assertFalse(path.hasNext());
    }

    @Test
    public void answersNullWhenNoPathJoinsTheVertices() {
        Graph<Lane> graph = new Graph<>(3);
        // The only edge runs from 1 to 0, so no path leads from 0 to 1; edges are followed one way
        // only, and vertex 2 has no edges at all.
        graph.addEdge(new Lane(1, 0, 10));
        assertNull(graph.findPath(0, 1));
    }
}
