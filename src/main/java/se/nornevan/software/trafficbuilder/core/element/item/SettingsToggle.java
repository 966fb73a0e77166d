/*
 * An effect item of the map: a switch tied to a set of light nodes. The editor links a node to it
 * or unlinks it with toggleLink (each node at most once, in the order linked) and, while a link
 * mode is on, routes the taps on light nodes to the listener it set. reset ends such a mode.
 */
package se.nornevan.software.trafficbuilder.core.element.item;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class SettingsToggle {

    /** Receives the light nodes tapped while the editor is in a link mode of this effect. */
    public interface Listener {
        void onNodeTapped(RoadNode node);
    }

    private final List<RoadNode> links = new ArrayList<RoadNode>();
    private Listener listener;

    /** Links the node when it is not linked yet, otherwise unlinks it. */
    public void toggleLink(RoadNode node) {
        if (node == null) return;
        if (!links.remove(node)) {
            links.add(node);
        }
    }

    public List<RoadNode> getLinks() {
        return links;
    }

    /** The link mode now in force; null when taps are not routed to this effect. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Ends a link mode left over from an earlier edit; the links themselves are kept. */
    public void reset() {
        listener = null;
    }
}
