/*
 * A directed graph over vertices 0 to vertexCount - 1 whose edges carry a cost. findPath gives the
 * edges of the cheapest path from one vertex to another, in travel order, or null when no path
 * joins them.
 */
package se.common.util.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Keeps one list of outgoing edges per vertex, filled by addEdge and read by findPath. findPath
 * runs Dijkstra's search with a priority queue of {cost, vertex} pairs, records the last edge into
 * each improved vertex in via, and then walks those edges back from the target. Costs are summed
 * as long, so int edge costs cannot overflow the totals.
 */
public class Graph<E extends Edge> {

    private final List<List<E>> outgoing;

    public Graph(int vertexCount) {
        outgoing = new ArrayList<>(vertexCount);
        for (int i = 0; i < vertexCount; i++) {
            outgoing.add(new ArrayList<E>());
        }
    }

    public void addEdge(E edge) {
        outgoing.get(edge.getFrom()).add(edge);
    }

    public Iterator<E> findPath(int from, int to) {
        int count = outgoing.size();
        long[] cost = new long[count];
        Arrays.fill(cost, Long.MAX_VALUE);
        List<E> via = new ArrayList<>(Collections.<E>nCopies(count, null));
        cost[from] = 0;
        PriorityQueue<long[]> queue = new PriorityQueue<>((a, b) -> Long.compare(a[0], b[0]));
        queue.add(new long[] {0, from});
        while (!queue.isEmpty()) {
            long[] head = queue.poll();
            int vertex = (int) head[1];
            // A vertex can be queued several times; an entry whose cost is above the best known
            // one is stale and skipped.
            if (head[0] > cost[vertex]) {
                continue;
            }
            // Stopping once the target leaves the queue holds because, with costs that are not
            // negative, its cost can no longer drop.
            if (vertex == to) {
                break;
            }
            for (E edge : outgoing.get(vertex)) {
                long next = cost[vertex] + edge.getCost();
                if (next < cost[edge.getTo()]) {
                    cost[edge.getTo()] = next;
                    via.set(edge.getTo(), edge);
                    queue.add(new long[] {next, edge.getTo()});
                }
            }
        }
        if (cost[to] == Long.MAX_VALUE) {
            return null;
        }
        List<E> path = new ArrayList<>();
        // When from equals to the loop never runs, and the iterator is empty.
        for (int vertex = to; vertex != from; vertex = via.get(vertex).getFrom()) {
            path.add(via.get(vertex));
        }
        Collections.reverse(path);
        return path.iterator();
    }
}
