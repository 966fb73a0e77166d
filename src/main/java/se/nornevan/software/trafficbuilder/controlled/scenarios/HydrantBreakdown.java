/*
 * Runs a timed roadside event in which a fire hydrant next to a road sprays water across nearby
 * road elements. restart scans the network once. It places a hydrant beside every eighth
 * qualifying lane and records which rank-0 elements lie in each hydrant's spray segment. activate
 * picks one hydrant at random and drives a state machine through setState and update: 1 fades the
 * water in, 2 holds it, 3 fades it out and 10 is idle. While spraying, the affected elements' end
 * nodes are claimed in the shared ObjectTracker so overlapping events back off, and their label
 * ranges are narrowed and later restored in the same order.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Util;
import se.nornevan.software.trafficbuilder.controlled.events.DelayedEvent;
import se.nornevan.software.trafficbuilder.controlled.events.ObjectTracker;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.roadside.ParticleEffect;
import se.nornevan.software.trafficbuilder.roadside.WaterPuddle;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualModel;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PedestrianPathDefinition;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.road.node.LabelledElement;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class HydrantBreakdown extends DelayedEvent {

  private static final Vector2 tempVector = new Vector2();
  private static final BoundingBox tempRect = new BoundingBox();

  /**
   * Label range given to affected elements while spraying; 20 is passed through Util.toPixels.
   */
  private static final int sprayRange = (int) Util.toPixels(20);

  /**
   * Starts idle, so isTimed reports true until activate moves the event into state 1.
   */
  private         int            state = 10;
  private         float          stateDuration = 0;
  private         float          stateTime = 0;

  private         HydrantTarget current;
  private         ParticleEffect sprayEffect;

  private final List<HydrantTarget> hydrants = new ArrayList<HydrantTarget>();
  /**
   * Values from the LabelledElement entries of current.affectedVehicles, in list order;
   * restoreLabelRanges depends on that order to put each one back.
   */
  private final List<Integer>       savedIndices = new ArrayList<Integer>();

  private final List<Object>        sprayTargets = new ArrayList<Object>();

  private       int counter = 0;

  private final ObjectTracker           manager;
  private final GameContext world;

  public HydrantBreakdown(float min, float max, ObjectTracker manager, GameContext world) {
    super(min, max);
    this.manager = manager;
    this.world = world;
  }

  @Override
  public void restart() {
    super.restart();
    // enter removes the hydrants left by the previous scan from the world and empties the list, so
    // repeated restarts never stack duplicates.
    enter();

    // Starting at 7 gives the first qualifying road a hydrant: 7 == 7 passes and resets the
    // counter to 0, the next seven roads raise it back to 7, and the eighth passes again.
    counter = 7;

    for (int i = 0; i < world.getRoadNetwork().getElements().size(); i++) {
      final RoadElement el = (RoadElement) world.getRoadNetwork().getElements().get(i);

      // A road qualifies only if it is a rank-0 TrafficLaneActualModel with both end nodes passing
      // world.isOnMap, and it is neither reversed nor turnable.
      if (!(el instanceof TrafficLaneActualModel) ||
          !world.isOnMap(el.getFirstNode().x, el.getFirstNode().y, 100) ||
          !world.isOnMap(el.getLastNode().x,  el.getLastNode().y, 100) ||
          el.getRank() != 0 ||
          el.isReversed() ||
          el.isTurnable()
      ) {
        continue;
      }

      // Only links that are neither turnable nor reversed are counted; more than one at either end
      // means a split or merge, and the lane is skipped.
      int countAhead = 0;
      for (int j = 0; j < el.getFirstNode().getNextCount(); j++) {
        final RoadElement candidate = el.getFirstNode().getNextLink(j).getNode().getSegment();
        if (candidate.isTurnable() || candidate.isReversed()) {
          // Ignore
        } else {
          countAhead++;
        }
      }

      int countBehind = 0;
      for (int j = 0; j < el.getLastNode().getPrevCount(); j++) {
        final RoadElement candidate = el.getLastNode().getPrevLink(j).getNode().getSegment();
        if (candidate.isTurnable() || candidate.isReversed()) {
          // Ignore
        } else {
          countBehind++;
        }
      }

      if (countAhead > 1 || countBehind > 1) {
        continue;
      }

      final RoadElement master = el.getMaster();

      final boolean rightHandTraffic = world.getMapSettings().isRightHandTraffic();

      // A pedestrian path must share the lane's master road. It is looked up with
      // findSharedRoadAtEnd for right-hand traffic and with findSharedRoad otherwise.
      if (rightHandTraffic) {
        if (!(RoadCurves.findSharedRoadAtEnd(master) instanceof PedestrianPathDefinition)) {
          continue;
        }

      } else {
        if (!(RoadCurves.findSharedRoad(master) instanceof PedestrianPathDefinition)) {
          continue;
        }
      }

      // Only every eighth suitable road gets a hydrant
      if (counter++ == 7) {
        counter = 0;

        // The hydrant goes beside the lane's middle node, offset by half the lane width plus 4
        // using the node angle, with pi added for left-hand traffic so it lands on the other side.
        final RoadNode midNode = el.getNode(el.getNodeCount() / 2);
        final float ang = RoadCurves.getNodeAngle(midNode);

        tempVector.set(0, (el.getWidth() / 2) + 4).rotateRad(rightHandTraffic ? (ang) : (3.1415927f + ang));
        tempVector.add(midNode);

        final HydrantTarget target = new HydrantTarget();

        target.hydrant = (WaterPuddle) LightType.FIRE_HYDRANT.create(tempVector.x, tempVector.y);
        target.hydrant.setPlaying(true);
        target.hydrant.setWaterDecalAlpha(0);
        hydrants.add(target);

        world.addOverlay(target.hydrant);

        // The water angle is a quarter turn from the node angle: pi/2 is subtracted for right-hand
        // traffic and added for left-hand traffic.
        target.hydrant.setWaterAngleRad(rightHandTraffic ? ang - 1.5707964f : ang + 1.5707964f);

        // A segment 130 long along the water angle marks the spray reach, and tempRect spans from
        // the hydrant to its tip.
        tempVector.set(130, 0);
        tempVector.rotateRad(target.hydrant.getWaterAngleRad());

        tempRect.setCorners(target.hydrant.x, target.hydrant.y, target.hydrant.x + tempVector.x, target.hydrant.y + tempVector.y);

        // Every rank-0 element that this segment crosses is recorded for the hydrant.
        for (int j = 0; j < world.getRoadNetwork().getElements().size(); j++) {
          final RoadElement candidate = (RoadElement) world.getRoadNetwork().getElements().get(j);
          if (candidate.getRank() != 0 ||
              !RoadCurves.roadIntersectsRect(target.hydrant.x, target.hydrant.y, target.hydrant.x + tempVector.x, target.hydrant.y + tempVector.y, tempRect, candidate)
              ) {
            continue;
          }

          target.affectedVehicles.add(candidate);
        }
      }
    }

    System.out.println(">>>>>> Broken fire hydrant potential : " + hydrants.size());
  }

  @Override
  public void enter() {
    for (int i = 0; i < hydrants.size(); i++) {
      world.removeOverlay(hydrants.get(i).hydrant);
    }
    hydrants.clear();
  }

  @Override
  public void activate() {
    // With no hydrants the event returns straight to idle; otherwise setState(1) can still abandon
    // the run if another event holds an affected node.
    super.activate();

    if (hydrants.isEmpty()) {
      setState(10);
    } else {
      current = Util.randomElement(hydrants);
      setState(1);
    }
  }

  @Override
  public void update(float deltaTime) {
    // Phases 1 and 3 move the decal alpha between 0 and 0.12; 1 second into the 2-second fade-in,
    // f = 0.5 and alpha = 0.06.
    switch (state) {
    case 1:
      stateTime += deltaTime;
      float f = stateTime / stateDuration;
      if (f > 1.0f) {
        f = 1.0f;
      }
      current.hydrant.setWaterDecalAlpha(f * 0.12f);
      if (stateTime > stateDuration) setState(2);
      break;

    case 2:
      stateTime += deltaTime;
      if (stateTime > stateDuration) {
        setState(3);
      }
      break;

    case 3:
      stateTime += deltaTime;
      f = stateTime / stateDuration;
      if (f > 1.0f) f = 1.0f;
      current.hydrant.setWaterDecalAlpha((1 - f) * 0.12f);

      if (stateTime > stateDuration) {
        setState(10);
      }
      break;
    }
  }

  private void setState(int state) {
    this.state = state;

    switch (state) {
    case 1:
      // Both end nodes of every affected element are gathered. If any is already in manager,
      // current is cleared before state 10, so only the spray effect is removed, and complete()
      // ends the run.
      sprayTargets.clear();

      for (int i = 0; i < current.affectedVehicles.size(); i++) {
        final RoadElement el = current.affectedVehicles.get(i);
        sprayTargets.add(el.getFirstNode());
        sprayTargets.add(el.getLastNode());
      }

      if (noneContained(manager, sprayTargets)) {
        addAllTo(manager, sprayTargets);

        // Created once and reused across activations, then repositioned and reset each time.
        if (sprayEffect == null) {
          sprayEffect = (ParticleEffect) LightType.WATER_SPRAY.createElement();
        }

        sprayEffect.set(current.hydrant.x, current.hydrant.y - 3);
        sprayEffect.setScale(0.3f);
        sprayEffect.setAngleRadians(current.hydrant.getWaterAngleRad());
        sprayEffect.reset(true);
        current.hydrant.setWaterDecalAlpha(0);

        world.addOverlay(sprayEffect);

        savedIndices.clear();
        for (int i = 0; i < current.affectedVehicles.size(); i++) {
          final RoadElement el = current.affectedVehicles.get(i);
          if (!(el instanceof LabelledElement)) continue;
          savedIndices.add(((LabelledElement) el).getSpeedLimit());
          ((LabelledElement) el).setSpeedLimit(sprayRange);
        }

        setDuration(2.0f);

      } else {
        current = null;
        setState(10);
        complete();
      }
      break;

    case 2:
      current.hydrant.setWaterDecalAlpha(0.12f);
      setDuration(20.0f);
      break;

    case 3:
      // Particles stop here while the decal fades over 10 seconds; the effect leaves the world
      // only in state 10.
      sprayEffect.setEnabled(false);
      restoreLabelRanges();
      setDuration(10.0f);
      break;

    // Idle cleanup, also reached from exit; node claims and label ranges are undone only if a
    // hydrant was active.
    case 10:
      if (sprayEffect != null) {
        world.removeOverlay(sprayEffect);
      }
      if (current != null) {
        removeAllFrom(manager, sprayTargets);
        current.hydrant.setWaterDecalAlpha(0);
        restoreLabelRanges();
        current = null;
      }
      break;
    }
  }

  private void restoreLabelRanges() {
    // Clearing savedIndices makes a second call a no-op, so restoring in state 3 and again in
    // state 10 applies the values once.
    if (current == null || savedIndices.isEmpty()) return;

    int counter = 0;

    for (int i = 0; i < current.affectedVehicles.size(); i++) {
      final RoadElement el = current.affectedVehicles.get(i);
      if (!(el instanceof LabelledElement)) continue;
      ((LabelledElement) el).setSpeedLimit(savedIndices.get(counter));
      counter++;
    }
    savedIndices.clear();
  }

  private void setDuration(float time) {
    this.stateTime = 0;
    this.stateDuration = time;
  }

  /**
   * Reports the event as timed only while it is idle between sprays.
   */
  @Override
  public boolean isTimed() {
    return state == 10;
  }

  @Override
  public void exit() {
    setState(10);
  }

  /**
   * The countdown advances only while Settings2.ICON_4 is enabled; && skips super.advance
   * otherwise.
   */
  @Override
  public boolean advance(float delta) {
    return Settings2.ICON_4.isVisible() && super.advance(delta);
  }

  /**
   * One placed hydrant and the road elements inside its spray segment.
   */
  private final class HydrantTarget {
    private WaterPuddle hydrant;
    private List<RoadElement> affectedVehicles = new ArrayList<RoadElement>();
  }
}
