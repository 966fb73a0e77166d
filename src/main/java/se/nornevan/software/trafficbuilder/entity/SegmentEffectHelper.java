/*
 * Links its owner to one RoadElement across save and load: save writes the element's id under "p",
 * load keeps that id, and resolve looks the element up and installs the listener on it. unlink
 * removes the listener again. load must run before resolve, or resolve looks up the initial index
 * 0.
 */
package se.nornevan.software.trafficbuilder.entity;

import com.badlogic.gdx.math.Vector2;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

/** Keeps a linked road element and attaches a listener to it */
public class SegmentEffectHelper {

  private RoadElement target;
  private int index;
  private final ChangeListener listener;

  public SegmentEffectHelper(ChangeListener listener) {
    this.listener = listener;
  }

  public RoadElement getTarget() {
    return target;
  }

  public void setTarget(RoadElement target) {
    this.target = target;
  }

  /**
   * Accepts a rank within one of twice the given value, e.g. 3 matches ranks 5, 6 and 7; with no
   * target every index matches.
   */
  public boolean matchesIndex(int target) {
    if (this.target != null) {
      int idx = this.target.getRank();
      target *= 2;
      for (int i = -1; i <= 1; i++) {
        if (idx == target + i) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  public void fillPosition(Vector2 target) {
    if (this.target != null) {
      // Uses the node at the middle index, e.g. node 2 of 5; without a target the vector is left
      // as it was.
      RoadNode node = this.target.getNode(this.target.getNodeCount() / 2);
      target.set(node.x, node.y);
    }
  }

  public void save(DataWriter writer) {
    // -1 marks that there is no target.
    writer.put("p", target == null ? -1 : target.getId());
  }

  public void load(DataWriter writer) {
    index = writer.getInt("p", -1);
  }

  public void resolve(DataReader<Integer> resolver) {
    target = resolver.resolve(index, RoadElement.class);
    if (target != null) {
      target.setChangeListener(listener);
    }
  }

  public void unlink() {
    if (target != null) {
      target.setChangeListener(null);
    }
  }
}
