/*
 * Graph node type whose edges are Connection objects; each connection stores both ends, an id and
 * a quad array, and otherEnd steps from one end to the other.
 */
package se.nornevan.software.trafficbuilder.entity;

import java.util.List;

import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.draw.SceneElement;

/** Node that can be connected to other nodes */
public interface Node extends SceneElement {

  /** Edge between two nodes */
  public class Connection {
    public int id;
    public Node start;
    public Node end;
    public float[] coords = MeshBuilder.newQuadArray();

    public Node otherEnd(Node thisEnd) {
      // Any node that is not start, even one not on this edge, gets start back.
      return thisEnd == start ? end : start;
    }
  }

  void connect(Node other);

  int getConnectionCount();

  List<Connection> getConnections();

  void disconnect();
}
