/*
 * Sets up a taxi that stops at a road node beside a sidewalk, lets a few pedestrians out onto a
 * temporary walking path and drives off, then puts back the road settings it changed. prepare
 * collects candidate nodes, activate picks one at random, and an integer state moves through 0, 2,
 * 3, 4 and 5 to 10, where 10 means finished or cancelled. update drives the timed steps, while
 * three listeners installed in state 0 drive the event steps: claiming a passing vehicle as the
 * taxi (to 2), seeing it wait at the stop (to 3) and seeing it pass the exit (to 5). setState
 * records the state and runs its entry actions, so update, cancel and the listeners share one
 * state field, and state 10 relies on values saved in state 0.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.config.scenario.ScenarioSettings;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.controlled.scenarios.ControlledScenario;
import se.nornevan.software.trafficbuilder.controlled.events.ObjectTracker;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.roadelement.OccupancySlot;
import se.nornevan.software.trafficbuilder.roadelement.ObjectListener;
import se.nornevan.software.trafficbuilder.roadelement.ListenerAdapter;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PedestrianPathDefinition;
import se.nornevan.software.trafficbuilder.lane.StoppableVehicle;
import se.nornevan.software.trafficbuilder.lane.StoppableVehicle;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualController;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualModel;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.LaneCursor;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.world.road.route.demand.DensityMap;

public class TaxiDropOffScenario extends ControlledScenario {

    /* Fixed variables */
    private static final Vector2 tmpVector = new Vector2();
    /**
     * Speed applied to lane A and to the two neighbouring roads while the scenario runs, given as
     * 20 and converted with Units.toInternal.
     */
    private static final int slowSpeed = (int) Units.toInternal(20.0);

    /**
     * Starts at 10 so isFinished reports true until activate moves the scenario on.
     */
    private int state = 10;
    /**
     * Time limit of the current state and time already spent in it; setDuration sets the first and
     * zeroes the second.
     */
    private float duration, elapsed;

    /**
     * Nodes are added here in state 0 only if none of the three is already present, and are
     * removed again in state 10.
     */
    private final ObjectTracker reservations;
    /**
     * The chosen drop-off node; state 10 undoes reservations, speeds, rules and listeners only
     * while this is non-null, and nulls it afterwards.
     */
    private TrafficLaneActualController taxi;
    /**
     * Holds the vehicle claimed as the taxi; a held vehicle that becomes invalid cancels the
     * scenario on the next update.
     */
    private final OccupancySlot taxiHolder = new OccupancySlot();
    private final List<TrafficLaneActualController> dropOffCandidates = new ArrayList<TrafficLaneActualController>();
    private final GameContext simulation;
    private final VehicleTypePriority serviceFilter = new VehicleTypePriority(VehicleKind.SERVICE_VEHICLES);
    /**
     * Rules of the other lanes leaving the entry road's start node, saved in link order when they
     * are switched off, so restoreLanes can give each back by position.
     */
    private List<DensityMap> savedLanes = new ArrayList<DensityMap>();
    private float nextSpawnTime, spawnTimer;
    private int pedestrianCount, pedestriansSpawned;
    /**
     * Pedestrian route along the walk path built in state 3; pedestrians are spawned only while it
     * is set.
     */
    private LaneCursor pedestrian;
    /**
     * True when the sidewalk is found at the end of the exit road's master; it selects the
     * indicator side in states 3 and 4.
     */
    private boolean leftSide;
    private RoadElement walkPath;
    private float savedSpeedFront, savedSpeedRear;
    private DensityMap savedRulesFront, savedRulesRear;

    public TaxiDropOffScenario(final float chance,
                               final float familyFriendliness,
                               final ObjectTracker reservations,
                               final GameContext simulation) {
        super(chance, familyFriendliness, simulation);
        this.reservations = reservations;
        this.simulation = simulation;
    }

    /**
     * Rebuilds the candidate list from the current road network on every call.
     */
    @Override
    public void prepare() {
        super.prepare();
        dropOffCandidates.clear();
        for (int i = 0; i < simulation.getRoadNetwork().getElements().size(); i++) {
            final RoadElement segment = simulation.getRoadNetwork().getElements().get(i);
            final RoadNode start = segment.getFirstNode();
            final RoadElement side = segment.getMaster();

            // A first node qualifies only if it is a controller within a margin of 100 on the map,
            // has at least one incoming and one outgoing link, its segment is neither blocked nor
            // temporary, its layer is not negative, and a pedestrian path is shared at either end
            // of its master.
            if (start instanceof TrafficLaneActualController
                    && simulation.isOnMap(start.x, start.y, 100)
                    && start.getPrevCount() >= 1 && start.getNextCount() >= 1
                    && !segment.isBlocked() && !segment.isTemporary()
                    && start.getLayer() >= 0
                    && (RoadCurves.findSharedRoad(side) instanceof PedestrianPathDefinition
                    || RoadCurves.findSharedRoadAtEnd(side) instanceof PedestrianPathDefinition)) {

                // The node must also yield a road from findOnlyOutgoing and from findOnlyIncoming,
                // neither road may have tram lanes enabled, and findOnlyOutgoing must also yield a
                // road at the incoming road's last node.
                final RoadElement left = findOnlyOutgoing(start);
                if (left != null) {
                    final RoadElement right = findOnlyIncoming(start);
                    if (right != null && !left.isLaneEnabled(VehicleKind.TRAM) && !right.isLaneEnabled(VehicleKind.TRAM)) {
                        if (findOnlyOutgoing(right.getLastNode()) != null) {
                            dropOffCandidates.add((TrafficLaneActualController) start);
                        }
                    }
                }
            }
        }
        // Prints the candidate count to standard output.
        System.out.println(">>>>>> Taxi drop off potential : " + dropOffCandidates.size());
    }

    /**
     * Empties the candidates, so an activate without a new prepare ends at once in state 10.
     */
    @Override
    public void reset() {
        dropOffCandidates.clear();
    }

    /**
     * With no candidate the scenario finishes straight away; otherwise a random candidate goes
     * into state 0, which can itself fall back to state 10 if its nodes are reserved.
     */
    @Override
    public void activate() {
        super.activate();
        if (dropOffCandidates.isEmpty()) {
            setState(10);
        } else {
            taxi = Units.pick(dropOffCandidates);
            setState(0);
        }
    }

    @Override
    public void update(final float delta) {
        // Runs before any state logic, so a claimed taxi that is no longer valid sends the
        // scenario through the full state-10 cleanup.
        if (taxiHolder.getVehicle() != null && !taxiHolder.isValid()) {
            cancel();
            return;
        }

        switch (state) {
            // State 0 waits up to the 30 seconds set on entry for boardingListener to claim a
            // vehicle, then gives up.
            case 0:
                elapsed += delta;
                if (elapsed >= duration) {
                    setState(10); /* No taxi arrived in time */
                }
                break;

            case 2:
                // Progress is one minus the front's distance to the lane curve node over lane A's
                // length, clamped to 0..1; 30 units away on a 120-unit lane gives 1 - 0.25 = 0.75.
                float progressTotal = 1f - (taxiHolder.getVehicle().getFrontPosition().dst(getLaneCurve()) / getActualLaneA().getLength());
                if (progressTotal < 0) {
                    progressTotal = 0;
                } else if (progressTotal > 1) {
                    progressTotal = 1;
                }
                setProgress(progressTotal);
                break;

            // No pedestrian appears until spawnTimer reaches the delay chosen on entry, and no
            // more than pedestrianCount are spawned.
            case 3:
                if (pedestrian != null) {
                    spawnTimer += delta;
                    if (spawnTimer >= nextSpawnTime) {

                        nextSpawnTime = Units.random() * 2f;
                        if (pedestriansSpawned < pedestrianCount) {
                            final Vehicle p = simulation.getVehicleSpawner().spawn(VehicleKind.PEDESTRAIN, pedestrian);
                            p.enterRoute();
                            simulation.addVehicle(p);
                            pedestriansSpawned++;
                        }
                    }
                }

                // The drop-off ends after its 8 seconds whether or not every pedestrian has been
                // spawned.
                elapsed += delta;
                if (elapsed >= duration) {
                    setState(4);
                }
                break;

            case 5:
                // State 5 lasts one second with progress falling linearly from 1 to 0; at 0.5 s it
                // is 0.5.
                elapsed += delta;
                if (elapsed >= duration) {
                    setState(10);
                } else {
                    setProgress(1f - (elapsed / duration));
                }
                break;
        }
    }

    /**
     * The new state is stored before its entry actions run, so a nested setState (state 0 falling
     * back to 10) and listeners reading state see the current value.
     */
    private void setState(final int newState) {
        state = newState;
        switch (state) {
            case 0: /* Reserving tracks */
                // front and rear are the same roads getEntryRoad and getExitRoad return.
                final RoadElement front = taxi.getPrevLink(0).getNode().getSegment();
                final RoadElement rear = taxi.getNextLink(0).getNode().getSegment();

                // If any of the three nodes is already reserved, taxi is cleared before entering
                // state 10 so that cleanup skips the reservations and listeners that were never
                // made.
                if (reservations.contains(front.getFirstNode())
                        || reservations.contains(taxi)
                        || reservations.contains(rear.getLastNode())) {
                    taxi = null;
                    setState(10);
                    stop();
                } else {

                    // Claims the entry road's start node, the drop-off node and the exit road's
                    // end node, so a later check against this tracker finds them taken.
                    reservations.add(front.getFirstNode());
                    reservations.add(taxi);
                    reservations.add(rear.getLastNode());

                    // leftSide is true when the pedestrian path is shared at the exit road's end;
                    // start receives its opposite.
                    leftSide = RoadCurves.findSharedRoadAtEnd(rear.getMaster()) instanceof PedestrianPathDefinition;
                    start(front, taxi, rear, !leftSide);

                    ((TrafficLaneActualModel) getActualLaneA()).setSpeed(slowSpeed);

                    // These listeners drive the later moves: taxiListener into state 3,
                    // boardingListener into state 2 and exitListener into state 5.
                    getMergedLane().setBehaviourInjector(taxiListener);
                    getEntryRoad().getFirstNode().setBehaviourInjector(boardingListener);
                    getExitRoad().getLastNode().setBehaviourInjector(exitListener);

                    // The speeds are saved here, before state 2 slows these roads, so states 5 and
                    // 10 restore the original values. Their routing tables, which state 2 swaps
                    // for empty ones, are put back in state 10.
                    savedSpeedFront = ((TrafficLaneActualModel) getEntryRoad()).getSpeed();
                    savedSpeedRear = ((TrafficLaneActualModel) getExitRoad()).getSpeed();
                    savedRulesFront = getEntryRoad().getRules();
                    savedRulesRear = getExitRoad().getRules();
                    // Gives state 0 thirty seconds before update abandons the wait.
                    setDuration(30);
                }
                break;

            // Entered from boardingListener once a taxi is held; it ends when taxiListener sees
            // that taxi waiting.
            case 2: /* Driving towards drop off point */
                ((TrafficLaneActualModel) getEntryRoad()).setSpeed(slowSpeed);
                ((TrafficLaneActualModel) getExitRoad()).setSpeed(slowSpeed);
                getEntryRoad().setDensity(0);
                getExitRoad().setDensity(0);
                break;

            case 3: /* Dropping off passengers */
                // Cleared first so that, when no sidewalk is found, state 10 has no walk path to
                // remove.
                walkPath = null;

                final RoadElement shared = RoadCurves.findSharedRoadAtEnd(getExitRoad().getMaster());
                if (shared instanceof PedestrianPathDefinition) {
                    final PedestrianPathDefinition walk = (PedestrianPathDefinition) shared;

                    /* Create a path from drop off location to the sidewalk path */
                    final RoadNode taxiDrop = getLaneCurve();

                    // The second walk point is the drop point plus (0, 20) rotated by the node's
                    // angle, so it lies 20 units at right angles to that angle; with an angle of 0
                    // it is 20 units along +y.
                    tmpVector.set(0, 20).rotateRad(RoadCurves.getNodeAngle(taxi)).add(taxiDrop);

                    walkPath = RoadElementType.PEDESTRIAN_PATH_ACTUAL.createSegment(); // Create a segment using given type
                    walkPath.setStyle(walk.getStyle());
                    walkPath.addNode(RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(taxiDrop.x, taxiDrop.y)); // Add first node - taxi drop off point
                    walkPath.addNode(RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(tmpVector.x, tmpVector.y)); // Add second node - on the sidewalk

                    /* Find closest path node to taxi */
                    final RoadElement walkDefinition = walk.getMaster();
                    // Linear search for the sidewalk node nearest the second walk point; best
                    // starting at -1 makes the first node always set length.
                    int best = -1;
                    float length = 0;
                    for (int i = 0; i < walkDefinition.getNodeCount(); i++) {
                        final float temp = walkDefinition.getNode(i).dst(tmpVector);
                        if (best < 0 || temp < length) {
                            best = i;
                            length = temp;
                        }
                    }

                    /* Connect additional nodes for the walk path */
                    for (int i = best+1; i < walkDefinition.getNodeCount()-1; i++) {
                        // Copies the sidewalk nodes after the nearest one, leaving out the last,
                        // which is appended itself below; with 5 nodes and best = 1, copies of
                        // nodes 2 and 3 are added, then node 4 follows.
                        final RoadNode at = walkDefinition.getNode(i);
                        walkPath.addNode(RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(at.x, at.y));
                    }

                    // The sidewalk's own last node object is appended, not a copy, so the walk
                    // path ends on the node where the sidewalk ends.
                    walkPath.addNode(walkDefinition.getLastNode()); // Ends at the last node of the sidewalk

                    /* Fix bezier points */
                    for (int i = 0; i < walkPath.getNodeCount() - 1; i++) {
                        // Every node but the last gets the walk path as its segment and is linked
                        // to the next; the last stays the sidewalk's node and keeps its segment.
                        walkPath.getNode(i).setSegment(walkPath);
                        RoadNode.linkNodes(walkPath.getNode(i), walkPath.getNode(i + 1));
                    }

                    RoadCurves.ensureMinNodes(walkPath);

                    walkPath.setRules(walkDefinition.getRules()); // Same spawn rates as the sidewalk

                    /* Add path to the simulator */
                    simulation.getRoadNetwork().getElements().add(walkPath);

                    /* Create track */
                    pedestrian = (LaneCursor) simulation.getRoadNetwork().findCursor(VehicleKind.PEDESTRAIN, walkPath.getFirstNode());
                }

                /* Create pedestrians */
                nextSpawnTime = 2f + Units.random() * 2f;
                spawnTimer = 0;
                // The cast truncates toward zero: a random value of 0.9 gives (int) 1.7 + 1 = 2,
                // while 0.5 gives (int) 0.5 + 1 = 1 and 0.2 gives (int) -0.4 + 1 = 1.
                pedestrianCount = (int) ((Units.random() * 3f) - 1f) + 1;
                pedestriansSpawned = 0;

                // Brake lights off (taxiListener.onPassed switches them on). The indicators point toward
                // the sidewalk side.
                taxiHolder.getVehicle().setBraking(false);
                ((StoppableVehicle) taxiHolder.getVehicle()).setIndicators(!leftSide, leftSide);
                // Progress stays at 1 during the drop-off, and the 8-second timer started here
                // moves update to state 4.
                setProgress(1f);
                setDuration(8f);
                break;

            // State 4 has no timer; it ends when exitListener sees the taxi pass the exit road's
            // end node, and from here taxiListener stops holding traffic. The indicators are the
            // reverse of those set in state 3.
            case 4: /* Drop off done */
                // In advanced traffic the taxi departs. Otherwise it leaves with its brake lights on;
                // either way it is marked as exiting.
                if (simulation.getMapSettings().getRules().isAdvanced()) {
                    taxiHolder.getVehicle().clearWaiting();
                } else {
                    taxiHolder.getVehicle().setBraking(true);
                }

                ((StoppableVehicle) taxiHolder.getVehicle()).setIndicators(leftSide, !leftSide);
                ((StoppableVehicle) taxiHolder.getVehicle()).setYielding(true);
                break;

            // Speeds come back a second before state 10 restores them again along with rules and
            // listeners.
            case 5: /* Went away */
                ((TrafficLaneActualModel) getEntryRoad()).setSpeed(savedSpeedFront);
                ((TrafficLaneActualModel) getExitRoad()).setSpeed(savedSpeedRear);
                setDuration(1f);
                break;

            // State 10 can be reached with nothing set up (no candidates, a reserved candidate) or
            // from any later state, so each undo step checks its own condition first.
            case 10:/* Cleanup and recycle */
                if (taxiHolder.getVehicle() != null) {
                    taxiHolder.set(null);
                }

                // restoreLanes must run while taxi is still set, because it reaches the entry
                // road's start node through getEntryRoad.
                if (!savedLanes.isEmpty()) {
                    restoreLanes();
                }

                // Reservations, speeds, routing tables and listeners were only set up in state 0
                // when taxi was kept.
                if (taxi != null) {
                    // The same three nodes reserved in state 0 are released, found again from
                    // taxi.
                    reservations.remove(getEntryRoad().getFirstNode());
                    reservations.remove(taxi);
                    reservations.remove(getExitRoad().getLastNode());

                    ((TrafficLaneActualModel) getEntryRoad()).setSpeed(savedSpeedFront);
                    ((TrafficLaneActualModel) getExitRoad()).setSpeed(savedSpeedRear);
                    getEntryRoad().setRules(savedRulesFront);
                    getExitRoad().setRules(savedRulesRear);
                    taxi.setBehaviourInjector((ObjectListener) null);
                    getEntryRoad().getFirstNode().setBehaviourInjector((ObjectListener) null);
                    getExitRoad().getLastNode().setBehaviourInjector((ObjectListener) null);

                    // stop() runs here only for a candidate that got through state 0; state 0's
                    // own fallback calls it separately.
                    stop();
                    taxi = null;
                }

                if (walkPath != null) {
                    // The walk path leaves through RoadCurves and then from the element list it
                    // was added to in state 3.
                    RoadCurves.removeRoad(simulation, walkPath);
                    simulation.getRoadNetwork().getElements().remove(walkPath);
                    walkPath = null;
                }

                if (pedestrian != null) {
                    pedestrian = null;
                }
                break;
        }
    }

    /**
     * Starts a new timer for the current state; states 0, 3 and 5 call it on entry, otherwise
     * elapsed would carry over from the previous state.
     */
    private void setDuration(final float newDuration) {
        duration = newDuration;
        elapsed = 0;
    }

    /**
     * Holds traffic at the drop-off's merge node and starts the drop-off when the claimed taxi stands
     * there in state 2; shouldStop turns false in states 4, 5 and 10.
     */
    private final ObjectListener taxiListener = new ListenerAdapter() {
        @Override
        public void onPassed(final Vehicle vehicle) {
            if (vehicle == taxiHolder.getVehicle()) {
                taxiHolder.getVehicle().setBraking(true);
            }
        }

        @Override
        public void onWaiting(final Vehicle vehicle) {
            if (vehicle == taxiHolder.getVehicle()) {
                // Waiting in any other state is ignored, so the drop-off can start only from state
                // 2.
                if (state == 2) {
                    setState(3);
                }
            }
        }

        @Override
        public boolean shouldStop(final Vehicle vehicle) {
            return (state != 10) && (state != 4) && (state != 5);
        }
    };

    /**
     * Moves the held taxi from state 4 to 5 when it passes the exit road's end node; other
     * vehicles and states are ignored.
     */
    private final ObjectListener exitListener = new ListenerAdapter() {

        @Override
        public void onPassed(final Vehicle vehicle) {
            if (vehicle == taxiHolder.getVehicle()) {
                if (state == 4) {
                    setState(5);
                }
            }
        }
    };

    /**
     * Claims the first suitable vehicle passing the entry road's start node while state 0 has no
     * taxi, and undoes the lane changes if that vehicle is removed.
     */
    private final ObjectListener boardingListener = new ListenerAdapter() {

        @Override
        public void onPassed(final Vehicle vehicle) {
            if (taxiHolder.getVehicle() == null && state == 0) {
                if (vehicle instanceof StoppableVehicle) {
                    final Track track = vehicle.getRoute();
                    if (track instanceof LaneCursor) {

                        /* Only take a vehicle whose track spawns normal traffic past the exit road */
                        final int kind = ((LaneCursor) track).getLaneIndex();
                        boolean allow = false;
                        for (int i = 0; i < getExitRoad().getLastNode().getNextCount(); i++) {
                            final DensityMap rates = getExitRoad().getLastNode().getNextLink(i).getNode().getSegment().getRules();
                            if (rates != null && rates.weightFor(kind, VehicleKind.NORMAL_TRAFFIC) > 0) {
                                allow = true;
                                break;
                            }
                        }

                        if (allow) {

                            /* Disable vehicles using all other lanes */
                            savedLanes.clear();
                            // Every other lane leaving the entry road's start node loses its
                            // rules, saved in link order, and lanes A and B then take only the
                            // service-vehicle rules.
                            for (int i = 0; i < getEntryRoad().getFirstNode().getNextCount(); i++) {
                                final RoadElement road = getEntryRoad().getFirstNode().getNextLink(i).getNode().getSegment();
                                if (road != getActualLaneA()) {
                                    savedLanes.add(road.getRules());
                                    road.setRules(null);
                                }
                            }

                            /* Only allow service vehicle */
                            getActualLaneA().setRules(serviceFilter);
                            getActualLaneB().setRules(serviceFilter);

                            // Holding the vehicle lets update cancel the scenario if it later
                            // becomes invalid.
                            taxiHolder.set(vehicle, true);
                            setState(2);
                        }
                    }
                }
            }
        }

        @Override
        public void onRemoved(final Vehicle vehicle) {
            // Only the held taxi's removal counts; it gives the other lanes their rules back and
            // leaves lane A with none.
            if (vehicle == taxiHolder.getVehicle()) {
                restoreLanes();

                /* Clear spawn rates of the drop-off road */
                getActualLaneA().setRules(null);
            }
        }
    };

    /**
     * State 10 is the only finished state and also the starting value.
     */
    @Override
    public boolean isFinished() {
        return state == 10;
    }

    /**
     * Runs the full state-10 cleanup from whatever state is current.
     */
    @Override
    public void cancel() {
        setState(10);
    }

    /**
     * The taxi drop-off setting is checked first, and && skips the base checks when it is off.
     */
    @Override
    public boolean canRun(final float delta) {
        return ScenarioSettings.taxiDropOff.isEnabled() && super.canRun(delta);
    }

    /** The road leading into the chosen drop-off node; its start node is where a taxi is claimed. */
    private RoadElement getEntryRoad() {
        return taxi.getPrevLink(0).getNode().getSegment();
    }

    /** The road leaving the chosen drop-off node; the taxi is done when it reaches its end node. */
    private RoadElement getExitRoad() {
        return taxi.getNextLink(0).getNode().getSegment();
    }

    /**
     * Hands the saved rules back by position, so it relies on the entry road's start node having
     * the same next links, in the same order and with lane A in the same place, as when
     * boardingListener cleared them; clearing the list afterwards makes a second call do nothing.
     */
    private void restoreLanes() {
        if (!savedLanes.isEmpty()) {

            /* Restore other spawn rates */
            int disabledCount = 0;
            for (int i = 0; i < getEntryRoad().getFirstNode().getNextCount(); i++) {
                final RoadElement road = getEntryRoad().getFirstNode().getNextLink(i).getNode().getSegment();
                if (road != getActualLaneA()) {
                    road.setRules(savedLanes.get(disabledCount));
                    disabledCount++;
                }
            }
            savedLanes.clear();
        }
    }
}
