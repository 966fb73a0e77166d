/*
 * Runs a staged vehicle breakdown and tow-truck recovery on top of the lane-blend event. restart
 * collects candidate lane nodes near the context position, activate picks one at random, and an
 * integer state field then moves through the phases. Two things drive progress: the per-frame
 * update, which runs phase timers, offset blending and the final pull, and listener objects
 * injected on road nodes, which fire when the captured car or the spawned tow truck enters or
 * leaves them. The state value and the two OccupancySlot holders are the shared state all of these
 * read. Every path ends in INACTIVE, which releases reservations, speed limits, density maps and
 * listeners.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.controlled.events.LaneBlendEvent;
import se.nornevan.software.trafficbuilder.controlled.events.ObjectTracker;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.ListenerAdapter;
import se.nornevan.software.trafficbuilder.roadelement.ObjectListener;
import se.nornevan.software.trafficbuilder.roadelement.OccupancySlot;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.lane.Car2;
import se.nornevan.software.trafficbuilder.lane.LaneElement;
import se.nornevan.software.trafficbuilder.lane.TowTruck;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualController;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualModel;
import se.nornevan.software.trafficbuilder.route.lookahead.BufferedLookahead;
import se.nornevan.software.trafficbuilder.route.lookahead.LaneCursor;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.world.road.route.demand.DensityMap;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class TowController extends LaneBlendEvent {

    /**
     * Shared by every instance, but it is only used inside the CHASING step of a single update, so
     * it carries nothing between frames.
     */
    private static final Vector2 tmpVector = new Vector2();

    private static final int SPEED_LIMIT = (int) Units.toInternal(20.0);

    /**
     * update relies on the numeric order of these codes: the lost-tow-truck check applies only
     * while state is below ATTACHING_TOWCAR, which covers every phase except attaching and
     * INACTIVE.
     */
    private static final int SYNCHRONIZING_BREAKDOWN_DATA = 2;
    private static final int FADING_IN_BROKEN_VEHICLE = 3;
    private static final int HOLDING_UP_TRAFFIC = 4;
    private static final int VEHICLE_REMOVAL = 5;
    private static final int DETACH_TOWTRUCK = 7;
    private static final int WAITING_FOR_CHASE = 8;
    private static final int CHASING = 9;
    private static final int FADING_IN_TOWTRUCK = 10;
    private static final int ATTACHING_TOWCAR = 11;
    private static final int INACTIVE = 12;

    /**
     * Phase time limit
     */
    private float phaseDuration;

    /**
     * Phase elapsed time
     */
    private float phaseElapsed;

    /**
     * Starts INACTIVE, so the listeners and isTimed treat a new controller as idle until activate
     * chooses a breakdown.
     */
    private int state = INACTIVE;

    /**
     * The chosen breakdown node, which also carries truckListener. It is null outside a running
     * scenario, and INACTIVE releases reservations and listeners only when it is non-null.
     */
    private TrafficLaneActualController brokenVehicle;

    private final List<TrafficLaneActualController> breakdowns = new ArrayList<TrafficLaneActualController>();

    private final VehicleTypePriority normalTrafficFilter = new VehicleTypePriority(VehicleClass.VehicleKind.NORMAL_TRAFFIC);

    /**
     * Density maps taken off the branches that leave getSourceLane's first node, stored in link
     * order so that restoreLanes can return them by position.
     */
    private List<DensityMap> savedRoutes = new ArrayList<DensityMap>();

    /**
     * True when the road shared at the end of the lane before the breakdown is not a LaneElement.
     * Its negation goes to start, and it sets the car's drive mode when the tow truck fades in.
     */
    private boolean towForward;

    /**
     * carHolder holds the captured car and towTruckHolder the spawned tow truck. Every frame,
     * update checks isReady on both to detect that a vehicle was lost.
     */
    private final OccupancySlot carHolder = new OccupancySlot();
    private final OccupancySlot towTruckHolder = new OccupancySlot();

    /**
     * Speed limits of getSourceLane and getTargetLane, saved before FADING_IN_BROKEN_VEHICLE
     * overrides them. They are put back on attaching and again on INACTIVE.
     */
    private int savedLimitA;
    private int savedLimitB;

    /**
     * Injected on the breakdown node. When the tow truck reaches that node, the state becomes
     * WAITING_FOR_CHASE, which hides both vehicles.
     */
    private final ObjectListener truckListener = new ListenerAdapter() {

        @Override
        public void onPassed(final Vehicle vehicle) {
            if (vehicle == towTruckHolder.getVehicle()) {
                setState(WAITING_FOR_CHASE);
            }
        }

        @Override
        public boolean shouldStop(final Vehicle vehicle) {
            return vehicle != towTruckHolder.getVehicle() && (state == CHASING || state == WAITING_FOR_CHASE);
        }
    };

    /**
     * Injected on the merged lane. The captured car takes part in collisions when it enters, and it
     * standing there during FADING_IN_BROKEN_VEHICLE is what starts HOLDING_UP_TRAFFIC, which takes
     * it out of collisions, so traffic and the tow truck pass it.
     */
    private final ObjectListener carListener = new ListenerAdapter() {

        @Override
        public void onPassed(final Vehicle vehicle) {
            if (vehicle == carHolder.getVehicle()) {
                carHolder.getVehicle().setEnabled(true);
            }
        }

        @Override
        public void onWaiting(final Vehicle vehicle) {
            if ( vehicle == carHolder.getVehicle() && state == FADING_IN_BROKEN_VEHICLE) {
                setState(HOLDING_UP_TRAFFIC);
            }
        }

        @Override
        public boolean shouldStop(final Vehicle vehicle) {
            // Unlike the other listeners, accepts ignores the vehicle and looks only at the state.
            // It is off while the tow truck fades in, while attaching, and when inactive.
            return state != FADING_IN_TOWTRUCK && state != ATTACHING_TOWCAR && state != INACTIVE;
        }
    };


    /**
     * Injected on the last node of the target lane. The tow truck leaving that node while
     * WAITING_FOR_CHASE starts CHASING.
     */
    private final ObjectListener towCarListener = new ListenerAdapter() {

        @Override
        public void onPassed(final Vehicle vehicle) {
            if (vehicle == carHolder.getVehicle() && state == FADING_IN_TOWTRUCK) {
                setState(ATTACHING_TOWCAR);
            }
        }

        @Override
        public boolean shouldStop(final Vehicle vehicle) {
            return vehicle == towTruckHolder.getVehicle() && state != ATTACHING_TOWCAR && state != INACTIVE;
        }

        @Override
        public void onWaiting(final Vehicle vehicle) {
            if (vehicle == towTruckHolder.getVehicle() && state == WAITING_FOR_CHASE) {
                setState(CHASING);
            }
        }
    };

    /**
     * Injected on the first node of getSourceLane. Capturing a car here is the only way out of
     * SYNCHRONIZING_BREAKDOWN_DATA apart from the 30-second timeout.
     */
    private final ObjectListener approachListener = new ListenerAdapter() {

        @Override
        public void onPassed(final Vehicle vehicle) {
            // The empty-carHolder check means at most one car is captured, even though this runs
            // for every vehicle entering the node.
            if (carHolder.getVehicle() == null && vehicle != null && state == SYNCHRONIZING_BREAKDOWN_DATA && vehicle.getType() == VehicleClass.VehicleKind.CAR) {
                if (vehicle instanceof Car2) {
                    if (vehicle.getSegmentAt(1) == getSourceLane()) {
                        final Track track = vehicle.getRoute();
                        if (track instanceof LaneCursor) { // must be a lane cursor
                            final int lane = ((LaneCursor) track).getLaneIndex();

                            boolean anyViableLane = false;
                            // A car is taken only if at least one road after the target lane gives
                            // a positive NORMAL_TRAFFIC density for the car's lane index. If
                            // densityAt returns 0 on every branch for lane 1, a car in lane 1 is
                            // left alone and the scenario waits for another car.
                            for (int i=0; i < getTargetLane().getLastNode().getNextCount(); i++) {
                                final DensityMap rules = getTargetLane().getLastNode().getNextLink(i).getNode().getSegment().getRules();

                                if (rules != null && rules.weightFor(lane, VehicleClass.VehicleKind.NORMAL_TRAFFIC) > 0F) {
                                    anyViableLane = true;
                                    break;
                                }
                            }

                            if (anyViableLane) {
                                // restoreLanes walks the same links in the same order and matches
                                // maps by position. The number and order of these links must
                                // therefore stay the same until it runs.
                                savedRoutes.clear();
                                for (int i = 0; i < getSourceLane().getFirstNode().getNextCount(); i++) {
                                    final RoadElement lane2 = getSourceLane().getFirstNode().getNextLink(i).getNode().getSegment();

                                    if (lane2 != getActualLaneA()) {
                                        savedRoutes.add(lane2.getRules());
                                        lane2.setRules(null);
                                    }
                                }

                                getActualLaneA().setRules(normalTrafficFilter);
                                getActualLaneB().setRules(normalTrafficFilter);


                                // Capture is the last step, after lanes and priorities are set up.
                                // The fade-in that follows is driven by the car's progress in
                                // update.
                                carHolder.set(vehicle, true);
                                ((Car2) carHolder.getVehicle()).setSmoking(true);
                                setState(FADING_IN_BROKEN_VEHICLE);
                            }
                        }
                    }
                }
            }
        }

        // Restores the branch density maps as soon as the captured car is removed, instead of
        // waiting for INACTIVE. restoreLanes empties savedRoutes, so the later INACTIVE pass skips
        // that step.
        @Override
        public void onRemoved(final Vehicle vehicle) {
            if (vehicle == carHolder.getVehicle()) {
                restoreLanes();
                getActualLaneA().setRules(null);
            }
        }
    };

    private final ObjectTracker reservedLanes;

    private final GameContext world3;

    /**
     * When true, HOLDING_UP_TRAFFIC jumps straight to DETACH_TOWTRUCK, skipping the 7-second hold
     * and VEHICLE_REMOVAL.
     */
    private final boolean autoRecover;

    public TowController(final float x, final float y, final ObjectTracker reservedLanes,
            final GameContext world, final boolean autoRecover) {
        super(x, y, world);
        this.reservedLanes = reservedLanes;
        this.world3 = world;
        this.autoRecover = autoRecover;
    }

    @Override
    public void restart() {
        super.restart();

        breakdowns.clear();

        // Every road element is tested. Candidates are first nodes that are
        // TrafficLaneActualController instances within distance 100 by world3.isOnMap, not
        // reversed or turnable, and on layer 0 or above.
        for (int i = 0; i < world3.getRoadNetwork().getElements().size(); i++) {
            final RoadElement roadElement = (RoadElement) world3.getRoadNetwork().getElements().get(i);

            final RoadNode node = roadElement.getFirstNode();
            final RoadElement masterE = roadElement.getMaster();

            if (node instanceof TrafficLaneActualController) {
                if (world3.isOnMap(node.x, node.y, 100)) {
                    if (node.getPrevCount() >= 1 && node.getNextCount() >= 1) { // find breakdown candidate lane
                        if (!roadElement.isReversed() && !roadElement.isTurnable()) {
                            if (node.getLayer() >= 0) {

                                // At least one end of the master road must have a shared road that
                                // is not a LaneElement.
                                if (!(RoadCurves.findSharedRoad(masterE) instanceof LaneElement)
                                        || !(RoadCurves.findSharedRoadAtEnd(masterE) instanceof LaneElement)) {

                                    final RoadElement roadBefore = findOnlyOutgoing(node);
                                    if (roadBefore != null) {
                                        final RoadElement roadAfter = findOnlyIncoming(node);
                                        if (roadAfter != null) {

                                            // Lanes next to tram-carrying roads are excluded. The
                                            // road after must also have a road before its own last
                                            // node.
                                            if (!roadBefore.isLaneEnabled(VehicleClass.VehicleKind.TRAM)
                                                    && !roadAfter.isLaneEnabled(VehicleClass.VehicleKind.TRAM)) {

                                                if (findOnlyOutgoing(roadAfter.getLastNode()) != null) {
                                                    breakdowns.add((TrafficLaneActualController) node);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        System.out.println(">>>>>> Vehicle break down potential : "+breakdowns.size());
    }

    @Override
    public void enter() {
        // Because the list is emptied here, activate falls through to INACTIVE unless restart runs
        // again after enter.
        breakdowns.clear();
    }

    @Override
    public void activate() {
        super.activate();

        if (breakdowns.isEmpty()) {
            setState(INACTIVE);
        }
        else {
            // A random candidate is picked. Entering SYNCHRONIZING_BREAKDOWN_DATA can still reject
            // it if one of its nodes is already held in the shared reservedLanes tracker.
            brokenVehicle = Units.pick(breakdowns);
            setState(SYNCHRONIZING_BREAKDOWN_DATA);
        }
    }

    @Override
    public void update(float deltaTime) {

        // A captured car whose slot is no longer ready ends the whole scenario through exit,
        // before any phase work runs.
        if (carHolder.getVehicle() != null && !carHolder.isValid()) {
            exit();
        }
        else if (towTruckHolder.getVehicle() != null && !towTruckHolder.isValid() && state < ATTACHING_TOWCAR) {
            towTruckHolder.set(null);
            state = DETACH_TOWTRUCK;
        }
        else {

            switch (state) {

                case SYNCHRONIZING_BREAKDOWN_DATA:
                    phaseElapsed += deltaTime;
                    // If no car is captured within the 30 seconds set on entry, the scenario gives
                    // up.
                    if (phaseElapsed >= phaseDuration) {
                        setState(INACTIVE);
                    }
                    break;

                case FADING_IN_BROKEN_VEHICLE:
                    // The blend factor comes from the car's progress along the lane curve relative
                    // to the actual lane's length. For example, progress 30 on a length of 120
                    // gives t = 1 - 0.25 = 0.75. Values outside 0 to 1 are clamped.
                    float t = 1f - (carHolder.getVehicle().getFrontPosition().dst(getLaneCurve()) / getActualLaneA().getLength());

                    if (t < 0F) {
                        t = 0F;
                    }
                    else if (t > 1F) {
                        t = 1F;
                    }
                    applyOffsets(t);
                    break;

                case HOLDING_UP_TRAFFIC:
                    phaseElapsed += deltaTime;
                    if (phaseElapsed >= phaseDuration) {
                        setState(VEHICLE_REMOVAL);
                    }
                    break;

                case VEHICLE_REMOVAL:
                    phaseElapsed += deltaTime;
                    if (phaseElapsed >= phaseDuration) {
                        setState(FADING_IN_TOWTRUCK);
                    }
                    break;

                case ATTACHING_TOWCAR:
                    phaseElapsed += deltaTime;
                    if (phaseElapsed >= phaseDuration) {
                        setState(INACTIVE);
                    }
                    else {
                        // Offsets blend back from 1 to 0 over the 1-second phase; at 0.25 s
                        // elapsed, q = 0.75. Reaching the duration ends the scenario instead.
                        float q = 1F - (phaseElapsed / phaseDuration);
                        applyOffsets(q);
                    }
                    break;

                case WAITING_FOR_CHASE:
                    break;

                // Each frame the driver is unpaused and the car is pulled and moved, using a value
                // built from the tow truck's hitch point and the car's position.
                case CHASING:
                    ((Car2)carHolder.getVehicle()).setStopped(false);

                    tmpVector.set(towTruckHolder.getVehicle().getRearPosition())
                            .sub(carHolder.getVehicle().getFrontPosition());

                     // The threshold scales with frame time: at deltaTime 0.016 it is 10 * 0.016 *
                     // 2 = 0.32. At or below it, the car counts as reached and attaching begins.
                     if (tmpVector.len() > (10F* deltaTime * 2)) {
                         tmpVector.setLength(10F);
                         ((Car2)carHolder.getVehicle()).setPosition(tmpVector);
                         carHolder.getVehicle().updatePhysics(deltaTime);
                     }
                     else {
                         setState(ATTACHING_TOWCAR);
                     }

                    break;

                // This is retried every frame until a tow truck exists. Nothing spawns if no
                // BufferedLookahead is found for the breakdown node, or if no NORMAL_TRAFFIC
                // cursor exists at the target lane's last node.
                case DETACH_TOWTRUCK:
                    if (towTruckHolder.getVehicle() == null) {
                        BufferedLookahead bla = (BufferedLookahead) world3.getRoadNetwork().getLookahead(brokenVehicle);
                        if (bla != null) {
                            bla.addLane(getTargetLane());
                            LaneCursor cursor = (LaneCursor) world3.getRoadNetwork().findCursor(VehicleClass.VehicleKind.NORMAL_TRAFFIC, getTargetLane().getLastNode());
                            if (cursor != null) {
                                bla.setCursor(cursor);

                                towTruckHolder.set(world3.getVehicleSpawner().spawn(VehicleClass.VehicleKind.TOW_TRUCK, bla), true);
                                world3.attachVehicle(towTruckHolder.getVehicle(), bla.getFirstRoad());
                            }
                        }
                    }

                    break;
            }

        }
    }

    /**
     * Sets the state, resets the timer, then runs the entry actions of the new state. Some entries
     * call setState again, so the innermost call decides the final state.
     */
    private void setState(final int state) {
        this.state = state;
        phaseElapsed = 0F;

        switch (state) {

            case SYNCHRONIZING_BREAKDOWN_DATA:
                // Link 0 exists on both sides because restart keeps only nodes with at least one
                // previous and one next link.
                final RoadElement before = brokenVehicle.getPrevLink(0).getNode().getSegment();
                final RoadElement after = brokenVehicle.getNextLink(0).getNode().getSegment();

                // If any of the three nodes is already reserved, the breakdown is dropped.
                // brokenVehicle is cleared first, so INACTIVE skips its release block and leaves
                // other holders' reservations alone.
                if (reservedLanes.contains(before.getFirstNode())
                        || reservedLanes.contains(brokenVehicle)
                        || reservedLanes.contains(after.getLastNode())) {
                    brokenVehicle = null;
                    setState(INACTIVE);
                    stop();
                }
                else {
                    reservedLanes.add(before.getFirstNode());
                    reservedLanes.add(brokenVehicle);
                    reservedLanes.add(after.getLastNode());

                    final RoadElement sharedB = RoadCurves.findSharedRoadAtEnd(before.getMaster());
                    towForward = !(sharedB instanceof LaneElement);

                    // Once start has run, progress comes only from the listeners attached next and
                    // the 30-second timer.
                    start(before, brokenVehicle, after, !towForward);
                    ((TrafficLaneActualModel) getActualLaneA()).setSpeedLimit(SPEED_LIMIT);

                    brokenVehicle.setBehaviourInjector(truckListener);
                    getMergedLane().setBehaviourInjector(carListener);
                    getSourceLane().getFirstNode().setBehaviourInjector(approachListener);
                    getTargetLane().getLastNode().setBehaviourInjector(towCarListener);

                    // Saved before FADING_IN_BROKEN_VEHICLE lowers both lanes to SPEED_LIMIT.
                    savedLimitA = ((TrafficLaneActualModel) getSourceLane()).getSpeedLimit();
                    savedLimitB = ((TrafficLaneActualModel) getTargetLane()).getSpeedLimit();

                    setPhaseDuration(30F);
                }
                break;

            case FADING_IN_BROKEN_VEHICLE:
                ((TrafficLaneActualModel) getSourceLane()).setSpeedLimit(SPEED_LIMIT);
                ((TrafficLaneActualModel) getTargetLane()).setSpeedLimit(SPEED_LIMIT);

                getSourceLane().setSpeed(0F);
                getTargetLane().setSpeed(0F);

                break;

            // Both vehicles stay hidden until ATTACHING_TOWCAR shows them again.
            case WAITING_FOR_CHASE:
                carHolder.getVehicle().setVisible(false);
                towTruckHolder.getVehicle().setVisible(false);
                break;

            // With driving rules enabled the car reverses, otherwise it takes part in collisions
            // again and drives on. Its drive mode follows towForward.
            case FADING_IN_TOWTRUCK:
                if (world3.getMapSettings().getRules().isEnabled()) {
                    carHolder.getVehicle().reverse();
                }
                else {
                    carHolder.getVehicle().setEnabled(true);
                }

                ((Car2)carHolder.getVehicle()).setSmoking(false);
                ((Car2)carHolder.getVehicle()).setIndicators(towForward, !towForward);
                break;

            case HOLDING_UP_TRAFFIC:
                carHolder.getVehicle().setEnabled(false);
                ((Car2)carHolder.getVehicle()).setIndicators(true, true);
                applyOffsets(1F);
                setPhaseDuration(7F);

                // This recursion has no entry actions for DETACH_TOWTRUCK, so only the state and
                // timer change. The next update spawns the tow truck.
                if (autoRecover) {
                    setState(DETACH_TOWTRUCK);
                }
                break;

            case VEHICLE_REMOVAL:
                ((Car2)carHolder.getVehicle()).setStopped(false);
                setPhaseDuration(4F);
                break;

            // The car is attached and removed only when a tow truck exists. In every case both
            // vehicles are shown, the saved limits are restored, and update ends the scenario
            // after 1 second.
            case ATTACHING_TOWCAR:
                carHolder.getVehicle().setVisible(true);
                if (towTruckHolder.getVehicle() != null) {
                    towTruckHolder.getVehicle().setVisible(true);

                    ((TowTruck) towTruckHolder.getVehicle()).attachTrailer((Car2) carHolder.getVehicle());
                    carHolder.getVehicle().setEnabled(false);

                    world3.removeVehicle(carHolder.getVehicle());
                }

                ((TrafficLaneActualModel) getSourceLane()).setSpeedLimit(savedLimitA);
                ((TrafficLaneActualModel) getTargetLane()).setSpeedLimit(savedLimitB);

                setPhaseDuration(1F);
                break;

            // Each release step checks that there is something to release, so exit can be called
            // from any state, and more than once.
            case INACTIVE:
                if (carHolder.getVehicle() != null) {
                    carHolder.set(null);
                }

                if (towTruckHolder.getVehicle() != null) {
                    towTruckHolder.set(null);
                }
                if (!savedRoutes.isEmpty()) {
                    restoreLanes();
                }

                // The reservations are removed through getSourceLane's first node and
                // getTargetLane's last node. These must be the same nodes that were reserved from
                // before and after on entry.
                if (brokenVehicle != null) {
                    reservedLanes.remove(getSourceLane().getFirstNode());
                    reservedLanes.remove(brokenVehicle);
                    reservedLanes.remove(getTargetLane().getLastNode());

                    ((TrafficLaneActualModel) getSourceLane()).setSpeedLimit(savedLimitA);
                    ((TrafficLaneActualModel) getTargetLane()).setSpeedLimit(savedLimitB);

                    brokenVehicle.setBehaviourInjector(null);
                    getSourceLane().getFirstNode().setBehaviourInjector(null);
                    getTargetLane().getLastNode().setBehaviourInjector(null);

                    stop();

                    // Cleared last, so a repeated INACTIVE skips this block.
                    brokenVehicle = null;
                }
                break;
        }
    }

    private void setPhaseDuration(float duration) {
        phaseDuration = duration;
        phaseElapsed = 0F;
    }

    @Override
    public boolean isTimed() {
        // True both after a finished scenario and when no candidate was ever found.
        return state == INACTIVE;
    }

    @Override
    public void exit() {
        setState(INACTIVE);
    }

    @Override
    public boolean advance(float deltaTime) {
        // Advances only while the debug flag is set. Short-circuit evaluation means super.advance
        // is not called at all otherwise.
        return Settings2.ICON_3.isVisible() && super.advance(deltaTime);
    }
    
    private void restoreLanes() {
        if (!savedRoutes.isEmpty()) {
            int s = 0;
            // Walks the same links as the save and skips getActualLaneA. With three branches where
            // the second is lane A, the first and third get savedRoutes entries 0 and 1.
            for (int i = 0; i < getSourceLane().getFirstNode().getNextCount(); i++) {
                final RoadElement lane2 = getSourceLane().getFirstNode().getNextLink(i).getNode().getSegment();

                if (lane2 != getActualLaneA()) {
                    lane2.setRules(savedRoutes.get(s));
                    s++;
                }
            }

            savedRoutes.clear();
        }
    }
}
