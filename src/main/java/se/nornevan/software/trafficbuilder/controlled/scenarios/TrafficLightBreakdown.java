/*
 * Runs a timed event in which a light on a junction node breaks (is disabled) and a repair vehicle
 * drives to it. restart builds MergePlan candidates from the simulation nodes of the world's light
 * nodes. activate picks one, and setState with update walk it through these states: 1 claims the
 * route and waits 4 seconds, 2 disables the light and spawns the vehicle, 3 has it driving, 4 has
 * it on the merge lane, 5 parks it for 20 seconds, 10 is idle. States 4 and 5 are entered only
 * from startListener and stopListener, which react to the spawned vehicle alone.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Util;
import se.nornevan.software.trafficbuilder.controlled.events.LaneMergeEvent;
import se.nornevan.software.trafficbuilder.controlled.events.ObjectTracker;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.ListenerAdapter;
import se.nornevan.software.trafficbuilder.roadelement.ObjectListener;
import se.nornevan.software.trafficbuilder.roadelement.OccupancySlot;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.lane.Car2;
import se.nornevan.software.trafficbuilder.model.traffic.lane.TrafficLane;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualController;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.BufferedLookahead;
import se.nornevan.software.trafficbuilder.route.lookahead.LaneCursor;

public class TrafficLightBreakdown extends LaneMergeEvent {

  private float timeLimit, elapsed3;
  private MergePlan currentTarget;
  private int       state = 10;

  private final OccupancySlot pointer = new OccupancySlot();

  /**
   * Nodes along the merge-lane chain up to the junction, claimed in manager in state 1 and
   * released in state 10.
   */
  private final List<Object> visited = new ArrayList<Object>();
  private final List<MergePlan>   candidates = new ArrayList<MergePlan>();

  /**
   * On the junction node: holds only the repair vehicle, and its standing there during state 4
   * starts the 20-second stop.
   */
  private final ObjectListener stopListener = new ListenerAdapter() {
    @Override
    public boolean shouldStop(Vehicle vehicle) {
      return vehicle == pointer.getVehicle();
    }
    @Override
    public void onWaiting(Vehicle vehicle) {
      if (vehicle == pointer.getVehicle() && state == 4) {
        setState(5);
      }
    }
  };

  /**
   * On the merge lane's first node: entry moves to state 4; on reset the plan is resumed and the
   * vehicle hidden.
   */
  private final ObjectListener startListener = new ListenerAdapter() {
    @Override
    public void onPassed(Vehicle vehicle) {
      if (vehicle == pointer.getVehicle()) {
        setState(4);
      }
    }
    @Override
    public void onWaiting(Vehicle vehicle) {
      if (vehicle == pointer.getVehicle()) {
        captureDensities(currentTarget);
        pointer.getVehicle().setVisible(false);
      }
    }
  };

  private final ObjectTracker         manager;
  private final GameContext world;

  public TrafficLightBreakdown(float min, float max, ObjectTracker manager, GameContext world) {
    super(min, max, world);
    this.manager = manager;
    this.world = world;
  }

  @Override
  public void restart() {
    super.restart();
    candidates.clear();

    for (int i = 0; i < world.getTrafficLightNodes().size(); i++) {
      tryAddCandidate(((RoadNode) world.getTrafficLightNodes().get(i)).getSimulationNode());
    }

    System.out.println(">>>>>> Broken light potential = " + candidates.size());
  }

  /**
   * Needs one predecessor on the original node and one successor here, and a non-turnable road
   * before it that does not start at a spawnable node. A junction merge is tried before a plain
   * merge of the original's predecessor; restart ignores the result.
   */
  private boolean tryAddCandidate(RoadNode node) {
    if (!(node instanceof TrafficLaneActualController)) return false;

    if (!world.isOnMap(node.x, node.y, 100)) return false;

    final RoadNode original = node.getOriginalNode();
    if (original.getPrevCount() != 1 || node.getNextCount() != 1) return false;

    final RoadElement before = node.getPrevLink(0).getNode().getSegment();
    if (before.isTurnable()) return false;
    if (before.getFirstNode().isSpawnable()) return false;

    final MergePlan plan = planJunctionMerge(node);
    if (plan != null) {
      candidates.add(plan);
      return true;
    }

    final MergePlan mergePlan = planMerge(original.getPrevLink(0).getNode().getSegment());
    if (mergePlan != null) {
      candidates.add(mergePlan);
      return true;
    }

    return false;
  }

  @Override
  public void enter() {
    candidates.clear();
  }

  @Override
  public void activate() {
    super.activate();
    if (candidates.isEmpty()) {
      setState(10);
    } else {
      currentTarget = Util.randomElement(candidates);
      setState(1);
    }
  }

  @Override
  public void update(float deltaTime) {

    // An unreleased vehicle in the slot forces state 2 without entry actions, so case 2 below
    // spawns a replacement.
    if (pointer.getVehicle() != null && !pointer.isValid()) {
      state = 2;
    }

    switch (state) {
    case 1:
      elapsed3 += deltaTime;
      if (elapsed3 > timeLimit) {
        currentTarget.junction.getLight().setEnabled(false);
        setState(2);
      }
      break;

    case 2:
      // Retried each frame until a BufferedLookahead and a service-vehicle cursor at the merge
      // lane's end both exist.
      final BufferedLookahead seq = (BufferedLookahead) world.getRoadNetwork().getLookahead(currentTarget.mergeLane.getLastNode());
      if (seq != null) {
        final LaneCursor cursor = (LaneCursor) world.getRoadNetwork().findCursor(VehicleClass.VehicleKind.SERVICE_VEHICLES, currentTarget.mergeLane.getLastNode());
        if (cursor != null) {
          seq.setCursor(cursor);
          pointer.set(world.getVehicleSpawner().spawn(VehicleClass.VehicleKind.REPAIR_VEHICLE, seq), true);
          world.attachVehicle(pointer.getVehicle(), seq.getFirstRoad());
          setState(3);
        }
      }
      break;

    case 5:
      elapsed3 += deltaTime;
      if (elapsed3 > timeLimit) {
        setState(10);
      }
      break;

    }
  }

  private void setState(int state) {
    this.state = state;

    switch (state) {
    case 1:
      visited.clear();
      visited.add(currentTarget.mergeLane.getFirstNode());

      // The walk follows getNextRoad; a null road ends it with found still true, which, like any
      // node already claimed, abandons the plan.
      RoadElement current = currentTarget.mergeLane;

      // Stays true unless the junction is reached along the lane chain
      boolean found = true;
      while (true) {
        visited.add(current.getLastNode());
        if (current.getLastNode() == currentTarget.junction) {
          found = false;
          break;
        }
        current = findOnlyIncoming(current.getLastNode());
        if (current == null) break;
      }

      if (found || !noneContained(manager, visited)) {
        currentTarget = null;
        setState(10);
        complete();
      } else {
        addAllTo(manager, visited);
        setTimeLimit(4);
      }
      break;

    case 2:
      currentTarget.mergeLane.getFirstNode().setBehaviourInjector(startListener);
      currentTarget.junction.setBehaviourInjector(stopListener);
      break;

    case 5:
      // Released from hold but blocked both ways while it stands for 20 seconds.
      pointer.getVehicle().setStopped(false);
      ((Car2) pointer.getVehicle()).setIndicators(true, true);
      setTimeLimit(20);
      break;

    // Restores densities, enables the light again, clears both injectors and the claims, then
    // returns the vehicle visible, held, unblocked and unlocked before emptying the slot.
    case 10:
      if (currentTarget != null) {
        restoreDensities(currentTarget);
        currentTarget.junction.getLight().setEnabled(true);
        currentTarget.junction.setBehaviourInjector((ObjectListener) null);
        currentTarget.mergeLane.getFirstNode().setBehaviourInjector((ObjectListener) null);
        removeAllFrom(manager, visited);
        currentTarget = null;
      }
      if (pointer.getVehicle() != null) {
        pointer.getVehicle().setVisible(true);
        pointer.getVehicle().setStopped(true);
        ((Car2) pointer.getVehicle()).setIndicators(false, false);
        ((TrafficLane) pointer.getVehicle()).setLocked(false);
        pointer.set(null);
      }
      break;

    }
  }

  private void setTimeLimit(float t) {
    this.timeLimit = t;
    elapsed3 = 0;
  }

  @Override
  public boolean isTimed() {
    return state == 10;
  }

  @Override
  public void exit() {
    setState(10);
  }

  /**
   * The countdown advances only while Settings2.ICON_6 is enabled.
   */
  @Override
  public boolean advance(float delta) {
    return Settings2.ICON_6.isVisible() && super.advance(delta);
  }
}
