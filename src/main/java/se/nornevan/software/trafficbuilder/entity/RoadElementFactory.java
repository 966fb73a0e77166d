/*
 * Lazily created singleton that caches one element per LightType and one RoadElement per
 * RoadElementType. Each is built on first request through the type's own factory method, and later
 * requests share that instance. reset clears both caches and drops the singleton, so the next
 * getInstance builds a new one, while callers still holding the old instance see empty caches.
 */
package se.nornevan.software.trafficbuilder.entity;

import java.util.HashMap;
import java.util.Map;

import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;

/** Global singleton cache of shared elements */
public class RoadElementFactory {

  private final Map<LightType, OverlayBase> elementsByType = new HashMap<>();
  private final Map<RoadElementType, RoadElement> nodesByKey = new HashMap<>();

  private static RoadElementFactory instance = null;

  private RoadElementFactory() {
  }

  public static RoadElementFactory getInstance() {
    if (instance == null) {
      instance = new RoadElementFactory();
    }
    return instance;
  }

  /** Reset of entity object instances */
  public void reset() {
    elementsByType.clear();
    nodesByKey.clear();
    instance = null;
  }

  public OverlayBase getElement(LightType type) {
    OverlayBase result = elementsByType.get(type);
    // A result of null is never cached, so a factory that returns null is asked again on every
    // call.
    if (result == null) {
      result = type.createElement();
      elementsByType.put(type, result);
    }
    return result;
  }

  public RoadElement getNode(RoadElementType type) {
    RoadElement result = nodesByKey.get(type);
    if (result == null) {
      result = type.createSegment();
      nodesByKey.put(type, result);
    }
    return result;
  }
}
