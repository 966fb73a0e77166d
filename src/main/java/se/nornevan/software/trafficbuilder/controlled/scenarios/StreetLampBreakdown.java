/*
 * Runs a timed event in which a breakable TrafficLaneController node flickers and goes dark, and a
 * repair vehicle is sent to it while the neighbouring lanes are blended through LaneBlendEvent.
 * restart collects suitable lamp nodes. activate picks one and steps it through states set in
 * setState and advanced by update and three node listeners: 0 flicker, 1 blend start and vehicle
 * spawn, 2 vehicle en route, 3 approach, 4 parked for 12 seconds, 5 released, 6 reopening, 10
 * idle. The lamp's neighbouring nodes stay claimed in the shared ObjectTracker for the whole run
 * and are released in state 10.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Util;
import se.nornevan.software.trafficbuilder.controlled.events.LaneBlendEvent;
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
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualModel;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneController;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.BufferedLookahead;
import se.nornevan.software.trafficbuilder.route.lookahead.LaneCursor;

public class StreetLampBreakdown extends LaneBlendEvent {

  /**
   * Label range put on the blended lanes during the repair; 20 is passed through Util.toPixels.
   */
  private static final int maxDistance = (int) Util.toPixels(20);

  private         int     state = 10;
  /**
   * duration and elapsed2 time the current phase; stepLimit and stepTimer time only the random
   * flicker steps of state 0.
   */
  private         float   duration, elapsed2, stepLimit, stepTimer;

  private         TrafficLaneController    lamp;

  /**
   * Read with getMaxConnections in state 3 and written back with setSpeedLimit in states 6 and 10.
   */
  private         int     savedFirst, savedSecond;

  private final List<TrafficLaneController>   lamps = new ArrayList<TrafficLaneController>();
  /**
   * Holds the spawned repair vehicle; every listener ignores any other vehicle.
   */
  private final OccupancySlot             pointer = new OccupancySlot();

  /**
   * On the merged lane, which holds vehicles in states 2 to 4: the repair vehicle standing there
   * moves 3 to 4, and passing it after the repair takes part in collisions again.
   */
  private final ObjectListener lampListener = new ListenerAdapter() {
    @Override
    public void onPassed(Vehicle vehicle) {
      if (vehicle != pointer.getVehicle()) return;
      pointer.getVehicle().setEnabled(true);
    }
    @Override
    public void onWaiting(Vehicle vehicle) {
      if (vehicle != pointer.getVehicle()) return;
      if (state == 3) setState(4);
    }
    @Override
    public boolean shouldStop(Vehicle vehicle) {
      return state == 2 || state == 3 || state == 4;
    }
  };

  /**
   * On the target lane's last node: the repair vehicle reaching it after release, in state 5,
   * starts the reopening.
   */
  private final ObjectListener  reopenListener = new ListenerAdapter() {
    @Override
    public void onPassed(Vehicle vehicle) {
      if (vehicle != pointer.getVehicle()) return;

      if (state == 5) {
        setState(6);
      }
    }
  };

  /**
   * On the first node of getSourceLane(): the repair vehicle arriving in state 2 starts the
   * approach in state 3.
   */
  private final ObjectListener repairListener = new ListenerAdapter() {
    @Override
    public void onPassed(Vehicle vehicle) {
      if (vehicle != pointer.getVehicle()) return;
      if (state == 2) setState(3);
    }
  };

  private final ObjectTracker         manager;
  private final GameContext world2;

  public StreetLampBreakdown(float min, float max, ObjectTracker manager, GameContext world) {
    super(min, max, world);
    this.manager = manager;
    this.world2 = world;
  }

  @Override
  public void restart() {
    super.restart();
    lamps.clear();

    // Candidates must be major, breakable, on layer 0 or above, with one link each way, a
    // simulation node passing world.isOnMap, roads before and after (the after road's last node
    // also needing a road before), and no tram lanes.
    for (int i = 0; i < world2.getNodes().size(); i++) {
      final RoadNode node = (RoadNode) world2.getNodes().get(i);
      if (node instanceof TrafficLaneController && node.isMajorNode() && node.getNextCount() == 1 && node.getPrevCount() == 1) {
        final TrafficLaneController lamp = (TrafficLaneController) node;

        if (!lamp.hasLampArm() || node.getLayer() < 0) continue;

        final RoadNode simNode = node.getSimulationNode();
        if (!world2.isOnMap(simNode.x, simNode.y, 100)) continue;

        final RoadElement before = findOnlyOutgoing(simNode);
        if (before == null) continue;

        final RoadElement after = findOnlyIncoming(simNode);
        if (after == null || findOnlyOutgoing(after.getLastNode()) == null) continue;
        if (before.isLaneEnabled(VehicleClass.VehicleKind.TRAM) || after.isLaneEnabled(VehicleClass.VehicleKind.TRAM)) continue;

        lamps.add(lamp);
      }
    }

    System.out.println(">>>>>> Broken street lamp potential : " + lamps.size());
  }

  @Override
  public void enter() {
    lamps.clear();
  }

  @Override
  public void activate() {
    super.activate();
    if (lamps.isEmpty()) {
      setState(10);
    } else {
      lamp = Util.randomElement(lamps);
      setState(0);
    }
  }

  @Override
  public void update(float deltaTime) {

    // When the slot holds a vehicle that is not released, the run ends in states 1 and above 4. In
    // other states the offsets are zeroed and state is set to 1 without setState's entry actions,
    // so case 1 below spawns a new vehicle.
    if (pointer.getVehicle() != null && !pointer.isValid()) {
      if (state > 4 || state == 1) {
        exit();
        return;
      } else {
        if (state >= 3) {
          ((TrafficLaneActualModel) getSourceLane()).setSpeedLimit(savedFirst);
          ((TrafficLaneActualModel) getTargetLane()).setSpeedLimit(savedSecond);
        }
        applyOffsets(0);
        state = 1;
      }
    }

    switch (state) {
    case 0:
      // At random intervals under 0.5 seconds the override flips to the opposite of isLampForcedOff;
      // after 4 seconds it is forced on and state 1 begins.
      stepTimer += deltaTime;
      if (stepTimer >= stepLimit) {
        lamp.setLampForcedOff(!lamp.isLampForcedOff());
        stepTimer = 0;
        stepLimit = Util.random() * 0.5f;
      }

      elapsed2 += deltaTime;
      if (elapsed2 >= duration) {
        lamp.setLampForcedOff(true);
        setState(1);
      }
      break;

    case 1:
      // Retried every frame until a BufferedLookahead at lane A's end and a service-vehicle cursor
      // at lane B's end both exist.
      final BufferedLookahead seq = (BufferedLookahead) world2.getRoadNetwork().getLookahead(getActualLaneA().getFirstNode());

      if (seq != null) {
        seq.addLane(getActualLaneA());
        seq.addLane(getActualLaneB());

        final LaneCursor cursor = (LaneCursor) world2.getRoadNetwork().findCursor(VehicleClass.VehicleKind.SERVICE_VEHICLES, getActualLaneB().getLastNode());
        if (cursor != null) {
          seq.setCursor(cursor);

          pointer.set(world2.getVehicleSpawner().spawn(VehicleClass.VehicleKind.REPAIR_VEHICLE, seq), true);
          world2.attachVehicle(pointer.getVehicle(), seq.getFirstRoad());
          setState(2);
        }
      }
      break;

    case 3:
      // The blend follows the vehicle: f = 1 - getLengthAt(getLaneCurve()) / lane A's length,
      // clamped to 0..1; 30 on a 120-long lane gives 0.75.
      float f = 1.0f - pointer.getVehicle().getFrontPosition().dst(getLaneCurve()) / getActualLaneA().getLength();
      if (f < 0) f = 0;
      else if (f > 1.0f) f = 1.0f;
      applyOffsets(f);
      break;

    case 4:
      elapsed2 += deltaTime;
      if (elapsed2 >= duration) setState(5);
      break;

    case 6:
      elapsed2 += deltaTime;
      if (elapsed2 >= duration) {
        setState(10);

      } else {
        // The offsets shrink linearly over the 1-second duration; at elapsed2 = 0.25,
        // applyOffsets(0.75).
        applyOffsets(1.0f - elapsed2 / duration);
      }
      break;

    }

  }

  /**
   * Every transition resets both timers, so each phase counts from its own entry.
   */
  private void setState(int state) {
    this.state = state;
    elapsed2 = 0;
    stepTimer = 0;

    switch (state) {
    case 0:
      final RoadElement before = lamp.getSimulationNode().getPrevLink(0).getNode().getSegment();
      final RoadElement after = lamp.getSimulationNode().getNextLink(0).getNode().getSegment();

      // If another event holds any of the three nodes, lamp is cleared before state 10 so its
      // cleanup branch is skipped, and complete() ends the run.
      if (manager.contains(before.getFirstNode()) || manager.contains(lamp.getSimulationNode()) || manager.contains(after.getLastNode())) {
        lamp = null;
        setState(10);
        complete();
      } else {
        manager.add(before.getFirstNode());
        manager.add(lamp.getSimulationNode());
        manager.add(after.getLastNode());

        setDuration(4);
        stepLimit = Util.random() * 0.5f;
      }
      break;

    case 1:
      final RoadElement before2 = lamp.getSimulationNode().getPrevLink(0).getNode().getSegment();
      final RoadElement after2 = lamp.getSimulationNode().getNextLink(0).getNode().getSegment();

      // getActualLaneA, getMergedLane and getTargetLane are read below only after start has been
      // given the lamp's neighbouring roads.
      start(before2, lamp.getSimulationNode(), after2, lamp.isLampLeft());

      ((TrafficLaneActualModel) getActualLaneA()).setSpeedLimit(maxDistance);
      getMergedLane().setBehaviourInjector(lampListener);

      getSourceLane().getFirstNode().setBehaviourInjector(repairListener);

      getTargetLane().getLastNode().setBehaviourInjector(reopenListener);

      break;

    case 3:
      final TrafficLaneActualModel randomLane = (TrafficLaneActualModel) getSourceLane();
      final TrafficLaneActualModel l = (TrafficLaneActualModel) getTargetLane();

      // Both label ranges are saved before narrowing, and both lanes get speed 0.
      savedFirst = randomLane.getMaxConnections();
      randomLane.setSpeedLimit(maxDistance);

      savedSecond = l.getMaxConnections();
      l.setSpeedLimit(maxDistance);

      randomLane.setSpeed(0);
      l.setSpeed(0);
      break;

    case 4:
      // The vehicle stands at the merged lane, out of collisions with its hazard lights on, and the
      // blend is held at full for 12 seconds.
      pointer.getVehicle().setEnabled(false);
      ((Car2) pointer.getVehicle()).setIndicators(true, true);
      applyOffsets(1.0f);
      setDuration(12.0f);
      break;

    case 5:
      // With the clock paused the vehicle is released outright, otherwise it takes part in
      // collisions again; either way it is unlocked, its indicator follows lamp.isLampLeft, and
      // the override is lifted.
      if (world2.getSession().getSimulationClock().isPaused()) {
        pointer.getVehicle().clearWaiting();
      } else {
        pointer.getVehicle().setEnabled(true);
      }
      ((TrafficLane) pointer.getVehicle()).setLocked(false);
      ((Car2) pointer.getVehicle()).setIndicators(!lamp.isLampLeft(), lamp.isLampLeft());
      lamp.setLampForcedOff(false);
      break;

    case 6:
      ((TrafficLaneActualModel) getSourceLane()).setSpeedLimit(savedFirst);
      ((TrafficLaneActualModel) getTargetLane()).setSpeedLimit(savedSecond);
      setDuration(1.0f);
      break;

    // Also reached from exit and aborted runs; lanes, claims and injectors are undone only when
    // lamp is set and isActive() holds.
    case 10:
      if (pointer.getVehicle() != null) {
        pointer.set(null);
      }

      if (lamp != null && isActive()) {
        ((TrafficLaneActualModel) getSourceLane()).setSpeedLimit(savedFirst);
        ((TrafficLaneActualModel) getTargetLane()).setSpeedLimit(savedSecond);

        manager.remove(getSourceLane().getFirstNode());
        manager.remove(lamp.getSimulationNode());
        manager.remove(getTargetLane().getLastNode());

        lamp.setLampForcedOff(false);
        final RoadNode node = getSourceLane().getFirstNode();
        getTargetLane().getLastNode().setBehaviourInjector((ObjectListener) null);
        node.setBehaviourInjector((ObjectListener) null);

        stop();
        lamp = null;
      }
      break;

    }
  }

  private void setDuration(float time) {
    duration = time;
    elapsed2 = 0;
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
   * The countdown advances only with Settings2.ICON_5 enabled and player speed at least 20 or at
   * most 4; at speed 10 it pauses.
   */
  @Override
  public boolean advance(float delta) {
    final float speed = world2.getMapSettings().getReplaySpeed();
    return Settings2.ICON_5.isVisible() && (speed >= 20 || speed <= 4) && super.advance(delta);
  }
}
