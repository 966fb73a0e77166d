/*
 * Closes part of a single-lane road for a timed roadwork scene. It narrows the road's segments,
 * brings a vehicle in through a merge lane, walks a pedestrian along the closed stretch and back,
 * then restores everything. restart fills candidates from the world's road lists, activate picks
 * one at random, and update and setState then drive an integer state machine. Its later steps are
 * triggered by listeners installed on road nodes. Nodes in the shared laneLocks tracker are
 * claimed when work starts and released in state 10. advance stays false until exit has detached
 * the work zone from its road.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.events.LaneMergeEvent;
import se.nornevan.software.trafficbuilder.controlled.events.ObjectTracker;
import se.nornevan.software.trafficbuilder.controlled.config.scenario.ScenarioSettings;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.roadside.WorkZone;
import se.nornevan.software.trafficbuilder.roadelement.ListenerAdapter;
import se.nornevan.software.trafficbuilder.roadelement.ObjectListener;
import se.nornevan.software.trafficbuilder.roadelement.OccupancySlot;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.lane.Car;
import se.nornevan.software.trafficbuilder.lane.Car2;
import se.nornevan.software.trafficbuilder.lane.LaneElement;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualModel;
import se.nornevan.software.trafficbuilder.route.lookahead.BufferedLookahead;
import se.nornevan.software.trafficbuilder.route.lookahead.LaneCursor;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PedestrianPathBuilder;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PhysicsVehicle;

public class RoadworkController extends LaneMergeEvent {


    /**
     * Shortest road getLength() that addCandidate accepts.
     */
    private static final int minSegmentLength = (int) Units.toInternal(2000.0);
    /**
     * Shared by every instance and refilled by positionPedestrian for each side point; createAt
     * reads it right away, so it carries nothing between calls.
     */
    private static final Vector2 scratchPoint = new Vector2();
    /**
     * Width every segment reaches at the end of the state 1 narrowing phase.
     */
    private static final int minPathWidth   = (int) Units.toInternal(20.0);
    /**
     * Speed forced on the vehicle in state 5; its previous speed is kept in savedSpeed.
     */
    private static final int slowSpeed      = (int) Units.toInternal(10.0);

    /**
     * Node tracker shared with other users; a node already present here makes state 1 give up, and
     * this controller removes its own nodes again in state 10.
     */
    private final ObjectTracker laneLocks;
    private final GameContext world;
    /**
     * Merge plans whose extra field holds the road to close; rebuilt by restart and emptied by
     * enter.
     */
    private final List<LaneMergeEvent.MergePlan> candidates;
    /**
     * Timer for the state 1 phase, set by startPhase and advanced in update.
     */
    private float phaseDuration, elapsed;
    /**
     * Chosen plan; it stays null while idle, and states 1 to 10 read its mergeLane, junction and
     * extra road.
     */
    private LaneMergeEvent.MergePlan task;
    private final WorkZone workZone;
    
    private final ObjectListener approachListener;
   	private final ObjectListener stopListener;
   	private final ObjectListener turnListener;
    private final ObjectListener pedestrianPathListener;
    private final ObjectListener pedestrianEndListener;

   	/**
   	 * Holds the spawned vehicle from state 2 until state 10 clears it; the listeners compare
   	 * arriving vehicles against it.
   	 */
   	private final OccupancySlot vehicleSlot;
   	/**
   	 * Consecutive lane segments that make up the closed road, collected in state 1 and narrowed or
   	 * widened as a group.
   	 */
   	private final List<TrafficLaneActualModel> segments;
   	/**
   	 * One path object reused for both walks; releaseNodes empties it before each rebuild in states
   	 * 4 and 6.
   	 */
   	private final PedestrianPathBuilder pedestrianPath;
   	/**
   	 * Route handed to the pedestrian spawner; it holds only pedestrianPath.
   	 */
   	private final BufferedLookahead route;
   	/**
   	 * Stage codes: 10 idle, 1 narrowing and fade-in, 2 vehicle spawn, 3 waiting for the vehicle at
   	 * the merge lane's last node, 4 pedestrian walking out, 5 progress tracking until the
   	 * junction, 6 pedestrian walking back, 7 wrap-up that update turns into 10 on its next call.
   	 */
   	private int state;
   	private PhysicsVehicle pedestrian;
   	/**
   	 * laneWidth comes from the road's getMaxConnections() and is put back on every segment in
   	 * states 7 and 10; savedSpeed is captured in state 5 and restored in 7 and 10.
   	 */
   	private int laneWidth;
   	private float savedSpeed;
   		
    public RoadworkController(final float n, final float n2, final ObjectTracker laneLocks, final GameContext world) {
        super(n, n2, world);
        // Assigned directly rather than through setState, so no reset work runs during
        // construction.
        this.state = 10;
        this.vehicleSlot = new OccupancySlot();
        this.segments = new ArrayList<TrafficLaneActualModel>();
        this.pedestrianPath = (PedestrianPathBuilder) RoadElementType.PEDESTRIAN_PATH_ACTUAL.createSegment();
        this.route = new BufferedLookahead(-1);
        this.candidates = new ArrayList<LaneMergeEvent.MergePlan>();
        this.workZone = new WorkZone(null);
        // Installed on the plan's junction in state 2; it advances 5 to 6 only for the slot's
        // vehicle.
        this.stopListener = new ListenerAdapter() {
        	@Override
        	public boolean shouldStop(final Vehicle vehicle) {
        		return vehicle == RoadworkController.this.vehicleSlot.getVehicle();
        	}

        	@Override
        	public void onWaiting(final Vehicle vehicle) {
        		if (vehicle == RoadworkController.this.vehicleSlot.getVehicle() && RoadworkController.this.state == 5) {
        			RoadworkController.this.setState(6);
        		}
        	}
        };
        // Installed on the merge lane's first node; when the slot's vehicle is released there, the
        // merge is applied and the vehicle leaves normal simulation.
        this.approachListener = new ListenerAdapter() {
        	@Override
        	public void onWaiting(final Vehicle vehicle) {
        		if (vehicle == RoadworkController.this.vehicleSlot.getVehicle()) {
        			RoadworkController.this.captureDensities(RoadworkController.this.task);
        			RoadworkController.this.vehicleSlot.getVehicle().setEnabled(false);
        		}
        	}
        };
        // Installed on the merge lane's last node; the vehicle's arrival during state 3 starts the
        // outbound walk in state 4.
        this.turnListener = new ListenerAdapter() {
        	@Override
        	public boolean shouldStop(final Vehicle vehicle) {
        		return vehicle == RoadworkController.this.vehicleSlot.getVehicle();
        	}

        	@Override
        	public void onWaiting(final Vehicle vehicle) {
        		if (RoadworkController.this.state == 3 && vehicle == RoadworkController.this.vehicleSlot.getVehicle()) {
        			RoadworkController.this.setState(4);
        		}
        	}
        };
        // Placed on the side-edge nodes of both walks: outbound it hands each reached node to the
        // work zone, and on the way back it clears the zone.
        this.pedestrianPathListener = new ListenerAdapter() {
        	@Override
        	public void onPassed(final Vehicle vehicle) {
        		if (vehicle == RoadworkController.this.pedestrian) {
        			if (RoadworkController.this.state == 4) {
        				final RoadNode currentNode = RoadworkController.this.pedestrian.getCurrentNode();
                        RoadworkController.this.workZone.addCone(currentNode);
        			} else if (RoadworkController.this.state == 6) {
        				RoadworkController.this.workZone.clearCones();
        			}
        		}
        	}
        };
        // Placed on the final node of each walk; the end of the outbound walk gives state 5 and
        // the end of the return walk gives state 7.
        this.pedestrianEndListener = new ListenerAdapter() {
            @Override
            public void onPassed(final Vehicle vehicle) {
                if (vehicle == RoadworkController.this.pedestrian) {
                    if (RoadworkController.this.state == 4) {
                    	RoadworkController.this.setState(5);
                    } else if (RoadworkController.this.state == 6) {
                    	RoadworkController.this.setState(7);
                    }
                }
            }
        };
        this.laneLocks = laneLocks;
        this.world = world;
    }
    
    @Override
    public void restart() {
    	super.restart();
        // Candidates are rebuilt from scratch; null entries in the road-list array are skipped.
        this.candidates.clear();
        for (int i = 0; i < this.world.getRoadLists().length; ++i) {
            final ArrayList<ColorModel> list = this.world.getRoadLists()[i];
            if (list != null) {
                for (int j = 0; j < list.size(); ++j) {
                    this.addCandidate(list.get(j));
                }
            }
        }
        System.out.println(">>>>>> Surface work potential = " + this.candidates.size());
    }
    
    /**
     * Returns true only when the element passes every filter below and planMerge yields a plan,
     * which is then stored with the road in its extra field.
     */
    private boolean addCandidate(final RoadElement roadElement) {
        if (!(roadElement instanceof LaneElement)) {
            return false;
        }
        // The closed road's two end nodes must both pass isOnMap with margin 100.
        if (!this.world.isOnMap(roadElement.getFirstNode().x, roadElement.getFirstNode().y, 100f)) {
            return false;
        }
        if (!this.world.isOnMap(roadElement.getLastNode().x, roadElement.getLastNode().y, 100f)) {
            return false;
        }
        if (roadElement.getLength() < RoadworkController.minSegmentLength) {
            return false;
        }
        // A road that already has a change listener is skipped; state 1 installs the work zone as
        // this listener.
        if (roadElement.getChangeListener() != null) {
            return false;
        }
        // Both end nodes must have exactly one next and one previous link, so the stretch is
        // plain, unbranched road.
        if (roadElement.getFirstNode().getNextCount() != 1 || roadElement.getFirstNode().getPrevCount() != 1) {
            return false;
        }
        if (roadElement.getLastNode().getNextCount() != 1 || roadElement.getLastNode().getPrevCount() != 1) {
            return false;
        }
        if (!roadElement.getLinks().isEmpty()) {
            return false;
        }
        // A null plan means no usable merge lane exists for this road.
        final LaneMergeEvent.MergePlan mergeCheck = this.planMerge(roadElement);
        if (mergeCheck != null) {
        	mergeCheck.extra = roadElement;
        	this.candidates.add(mergeCheck);
            return true;
        }
        return false;
    }
    
    @Override
    public void enter() {
        // Emptying candidates here means activate will go straight to idle unless restart runs in
        // between.
        this.candidates.clear();
    }
    
    @Override
    public void activate() {
        super.activate();
        // With no candidates the controller stays idle; otherwise state 1 may still abort if the
        // chosen road's nodes are locked.
        if (this.candidates.isEmpty()) {
            this.setState(10);
        } else {
            this.task = Units.pick(this.candidates);
            this.setState(1);
        }
    }
    
    @Override
    public void update(final float delta) {
        // If the slot still holds a vehicle but isReserved reports false before state 5, state is
        // reset to 2 without re-running setState, so the switch below spawns a new vehicle in this
        // same call.
        if (this.vehicleSlot.getVehicle() != null && !this.vehicleSlot.isValid() && this.state <= 4) {
        	this.state = 2;
        }
        switch (this.state) {
	    	case 7:
	    		this.setState(10);
	    		break;
	        case 1: {
	            this.elapsed += delta;
	            // Fraction of the phase done, clamped to 1. Example: with phaseDuration 30 and
	            // elapsed 15, min is 0.5, so the width sits halfway between laneWidth and
	            // minPathWidth.
	            float min = this.elapsed / this.phaseDuration;
	            if (min > 1.0f) {
	                min = 1.0f;
	            }
	            this.workZone.setFadeAlphas(min, 0.0f);
	            this.setSegmentWidth(RoadworkController.minPathWidth + (int)((this.laneWidth - RoadworkController.minPathWidth) * (1.0f - min)));
	            // Moving on only once elapsed exceeds phaseDuration means the final width,
	            // minPathWidth, has already been applied above.
	            if (this.elapsed > this.phaseDuration) {
	                this.setState(2);
	                break;
	            }
	            break;
	        }
	        case 2: {
	            // Both the lookahead from the merge lane's last node and a service-vehicle cursor
	            // must exist; if either is missing the state stays 2 and the lookup is retried on
	            // the next update.
	            final BufferedLookahead bufferedLookahead = (BufferedLookahead)this.world.getRoadNetwork().getLookahead(this.task.mergeLane.getLastNode());
	            if (bufferedLookahead == null) {
	                break;
	            }
	            final LaneCursor laneCursor = (LaneCursor)this.world.getRoadNetwork().findCursor(VehicleKind.SERVICE_VEHICLES, this.task.mergeLane.getLastNode());
	            if (laneCursor == null) {
	                break;
	            }
	            bufferedLookahead.setCursor(laneCursor);
	            // The vehicle is reserved in the slot and placed on the lookahead's first road;
	            // from here the turnListener takes over.
	            this.vehicleSlot.set(this.world.getVehicleSpawner().spawn(VehicleKind.ASPHALT_TRUCK, bufferedLookahead), true);
	            this.world.attachVehicle(this.vehicleSlot.getVehicle(), bufferedLookahead.getFirstRoad());
	            this.setState(3);
	            break;
	        }
	        case 5:
	            // n is the closed road's full length, and n2 is summed from the last segment
	            // backwards until the vehicle's segment is reached, where the vehicle length is
	            // added instead.
	            final float n = ((RoadElement)this.task.extra).getLength();
	            final RoadElement road = this.vehicleSlot.getVehicle().getCurrentSegment();
	            float n2 = 0.0f;
	            int i = this.segments.size() - 1;
	            while (i >= 0) {
	                if (this.segments.get(i) == road) {
	                    n2 += this.vehicleSlot.getVehicle().getLength();
	                    break;
	                }
	                n2 += this.segments.get(i).getLength();
	                --i;
	            }
	            // Example: road length 300, last segment 100 with the vehicle on the one before,
	            // vehicle length 10, front minus rear offset 8: n2 = 110 and max = 300 - (110 + 8
	            // + 2) = 180.
	            final float max = n - (n2 + (this.vehicleSlot.getVehicle().getEndPadding() - this.vehicleSlot.getVehicle().getStartPadding() + 2.0f));
	            // Progress is only pushed forward while max is positive; at zero or below the last
	            // value stays in place.
	            if (max > 0.0f) {
	                ((Car)this.vehicleSlot.getVehicle()).setSmoking2(true);
	                this.workZone.updateCrackedData(max);
	            }
	            break;
        }
    }
    
    private void setState(final int state) {
        this.state = state;
        switch (this.state) {
            case 1: {
                final RoadElement extra = (RoadElement)this.task.extra;
                this.segments.clear();
                // Follows link 0 from the road's simulation node; the do-while always keeps the
                // first segment and then continues while the next segment's master is the chosen
                // road.
                RoadElement road = extra.getFirstNode().getSimulationNode().getNextLink(0).getNode().getSegment();
                do {
                    this.segments.add((TrafficLaneActualModel)road);
                    road = road.getLastNode().getNextLink(0).getNode().getSegment();
                } while (road.getMaster() == extra);
                this.laneWidth = extra.getMaxConnections();
                // Work goes ahead only if neither the merge lane's first node nor any segment end
                // node is already locked.
                boolean b = !this.laneLocks.contains(this.task.mergeLane.getFirstNode());
                if (b) {
                    for (int i = 0; i < this.segments.size(); ++i) {
                        final RoadElement road2 = this.segments.get(i);
                        if ((i == 0 && this.laneLocks.contains(road2.getFirstNode())) || this.laneLocks.contains(road2.getLastNode())) {
                            b = false;
                            break;
                        }
                    }
                }
                // On a lock conflict the plan is dropped before setState(10), so that reset skips
                // lock removal and leaves the other owner's nodes in place.
                if (!b) {
                    this.task = null;
                    this.setState(10);
                    this.complete();
                    break;
                }
                // The same node set that was checked is claimed here, and state 10 removes exactly
                // this set again.
                this.laneLocks.add(this.task.mergeLane.getFirstNode());
                for (int j = 0; j < this.segments.size(); ++j) {
                    final RoadElement road3 = this.segments.get(j);
                    if (j == 0) {
                        this.laneLocks.add(road3.getFirstNode());
                    }
                    this.laneLocks.add(road3.getLastNode());
                }
                this.workZone.setNode(extra);
                // Becoming the road's change listener also keeps the road out of later
                // addCandidate scans.
                extra.setChangeListener(this.workZone);
                this.world.addOverlay((OverlayBase) this.workZone);
                // Starts the 30-unit timer that update uses for the fade-in and narrowing.
                this.startPhase(30f);
                break;
            }
            case 2: {
                // The three listeners stay on their nodes until state 7 or 10 removes them.
                this.task.mergeLane.getFirstNode().setBehaviourInjector(this.approachListener);
                this.task.mergeLane.getLastNode().setBehaviourInjector(this.turnListener);
                this.task.junction.setBehaviourInjector(this.stopListener);
                break;
            }
            case 4: {
                // The vehicle's brake lights go off and its indicators flash while the pedestrian
                // walks.
                this.vehicleSlot.getVehicle().setBraking(false);
                ((Car2)this.vehicleSlot.getVehicle()).setIndicators(true, true);
                this.pedestrianPath.releaseNodes();
                this.pedestrianPath.setRank(((RoadElement)this.task.extra).getRank());
                this.pedestrianPath.setSpeed(0.0f);
                // The outbound walk starts at the vehicle, then visits the side-edge point of the
                // first node and of every segment's last node.
                this.pedestrianPath.addNode(RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(this.vehicleSlot.getVehicle().getFrontPosition().x, this.vehicleSlot.getVehicle().getFrontPosition().y));
                for (int i = 0; i < this.segments.size(); ++i) {
                    final RoadElement road4 = this.segments.get(i);
                    if (i == 0) {
                        this.positionPedestrian(road4.getFirstNode(), RoadworkController.scratchPoint);
                        final RoadNode at = RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(RoadworkController.scratchPoint.x, RoadworkController.scratchPoint.y);
                        at.setBehaviourInjector(this.pedestrianPathListener);
                        this.pedestrianPath.addNode(at);
                    }
                    this.positionPedestrian(road4.getLastNode(), RoadworkController.scratchPoint);
                    final RoadNode at2 = RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(RoadworkController.scratchPoint.x, RoadworkController.scratchPoint.y);
                    at2.setBehaviourInjector(this.pedestrianPathListener);
                    this.pedestrianPath.addNode(at2);
                }
                // The walk back runs along the segments' first nodes in reverse, ending at the
                // vehicle again; these centre nodes carry no listener.
                for (int j = this.segments.size() - 1; j >= 0; --j) {
                    final RoadElement road5 = this.segments.get(j);
                    this.pedestrianPath.addNode(RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(road5.getFirstNode().x, road5.getFirstNode().y));
                }
                this.pedestrianPath.addNode(RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(this.vehicleSlot.getVehicle().getFrontPosition().x, this.vehicleSlot.getVehicle().getFrontPosition().y));
                // Each node is linked to the next one, giving one chain from the first node to the
                // last.
                for (int k = 0; k < this.pedestrianPath.getNodeCount() - 1; ++k) {
                    RoadNode.linkNodes(this.pedestrianPath.getNode(k), this.pedestrianPath.getNode(k + 1));
                }
                // Only the final node carries the end listener, so the next state begins when the
                // walk is complete.
                this.pedestrianPath.getLastNode().setBehaviourInjector(this.pedestrianEndListener);
                this.route.clearLanes();
                this.route.addLane(this.pedestrianPath);
                (this.pedestrian = (PhysicsVehicle)this.world.getVehicleSpawner().spawn(VehicleKind.PEDESTRAIN, this.route)).setEnabled(false);
                // The pedestrian is spawned with setSimulated(false) and then added to the world's
                // entities.
                this.pedestrian.enterRoute();
                this.world.addVehicle(this.pedestrian);
                break;
            }
            case 5: {
                // The outbound pedestrian is forgotten here; the next walk spawns a new one.
                this.pedestrian = null;
                this.task.mergeLane.getLastNode().setBehaviourInjector(null);
                // The vehicle's current speed is saved before slowSpeed is applied, so states 7
                // and 10 can restore it.
                this.savedSpeed = this.vehicleSlot.getVehicle().getSpeed();
                this.vehicleSlot.getVehicle().setSpeed(RoadworkController.slowSpeed);
                this.workZone.setFadeAlphas(1.0f, 1.0f);
                this.vehicleSlot.getVehicle().setBraking(true);
                break;
            }
            case 6: {
                // If the vehicle has a companion, it is detached before the return walk.
                if (((Car)this.vehicleSlot.getVehicle()).getSmokeEmitter2() != null) {
                    ((Car)this.vehicleSlot.getVehicle()).getSmokeEmitter2().setPlaying(false);
                }
                this.pedestrianPath.releaseNodes();
                this.pedestrianPath.setRank(((RoadElement)this.task.extra).getRank());
                this.pedestrianPath.setSpeed(0.0f);
                this.pedestrianPath.addNode(RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(this.vehicleSlot.getVehicle().getFrontPosition().x, this.vehicleSlot.getVehicle().getFrontPosition().y));
                // The return walk mirrors the outbound one: side points from the last segment back
                // to the first node, then centre points forward along each last node, ending at
                // the vehicle.
                for (int i = this.segments.size() - 1; i >= 0; --i) {
                    final RoadElement road6 = this.segments.get(i);
                    this.positionPedestrian(road6.getLastNode(), RoadworkController.scratchPoint);
                    final RoadNode at3 = RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(RoadworkController.scratchPoint.x, RoadworkController.scratchPoint.y);
                    at3.setBehaviourInjector(this.pedestrianPathListener);
                    this.pedestrianPath.addNode(at3);
                    if (i == 0) {
                        this.positionPedestrian(road6.getFirstNode(), RoadworkController.scratchPoint);
                        final RoadNode at4 = RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(RoadworkController.scratchPoint.x, RoadworkController.scratchPoint.y);
                        at4.setBehaviourInjector(this.pedestrianPathListener);
                        this.pedestrianPath.addNode(at4);
                    }
                }
                for (int j = 0; j < this.segments.size(); ++j) {
                    final RoadElement road7 = this.segments.get(j);
                    this.pedestrianPath.addNode(RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(road7.getLastNode().x, road7.getLastNode().y));
                }
                this.pedestrianPath.addNode(RoadElementType.PEDESTRIAN_PATH_ACTUAL.createAt(this.vehicleSlot.getVehicle().getFrontPosition().x, this.vehicleSlot.getVehicle().getFrontPosition().y));
                for (int k = 0; k < this.pedestrianPath.getNodeCount() - 1; ++k) {
                    RoadNode.linkNodes(this.pedestrianPath.getNode(k), this.pedestrianPath.getNode(k + 1));
                }
                this.pedestrianPath.getLastNode().setBehaviourInjector(this.pedestrianEndListener);
                // Lanes are removed one by one here, while state 4 uses clearLanes.
                while (this.route.count() > 0) {
                    this.route.removeLane(0);
                }
                this.route.addLane(this.pedestrianPath);
                (this.pedestrian = (PhysicsVehicle)this.world.getVehicleSpawner().spawn(VehicleKind.PEDESTRAIN, this.route)).setEnabled(false);
                this.pedestrian.enterRoute();
                this.world.addVehicle(this.pedestrian);
                break;
            }
            case 7:
            	// The merge is reverted, the listeners are removed, and the vehicle gets back its
            	// speed and full simulation; locks stay in place until update moves state 7 to
            	// state 10.
            	this.pedestrian = null;
                this.restoreDensities(this.task);
                this.task.junction.setBehaviourInjector(null);
                this.task.mergeLane.getFirstNode().setBehaviourInjector(null);
                this.task.mergeLane.getLastNode().setBehaviourInjector(null);
                this.vehicleSlot.getVehicle().setSpeed(this.savedSpeed);
                ((Car2)this.vehicleSlot.getVehicle()).setIndicators(false, false);
                ((Car)this.vehicleSlot.getVehicle()).setBraking(false);
                this.vehicleSlot.getVehicle().setEnabled(true);
                this.setSegmentWidth(this.laneWidth);
                // Fade and spacing are set for the closed-out look; the zone stays attached to its
                // road until exit.
                this.workZone.setFadeAlphas(0.0f, 1.0f);
                this.workZone.startFade(70f);
                break;
            case 10:
                // With no task, as after a lock conflict or at construction, no lock or listener
                // cleanup happens.
                if (this.task != null) {
                    this.restoreDensities(this.task);
                    this.task.junction.setBehaviourInjector(null);
                    this.task.mergeLane.getFirstNode().setBehaviourInjector(null);
                    this.task.mergeLane.getLastNode().setBehaviourInjector(null);
                    this.laneLocks.remove(this.task.mergeLane.getFirstNode());
                    for (int i = 0; i < this.segments.size(); ++i) {
                        final RoadElement road8 = this.segments.get(i);
                        if (i == 0) {
                            this.laneLocks.remove(road8.getFirstNode());
                        }
                        this.laneLocks.remove(road8.getLastNode());
                    }
                    this.task = null;
                }
                // Any vehicle is returned to normal simulation with its saved speed, and the slot
                // is emptied.
                if (this.vehicleSlot.getVehicle() != null) {
                    this.vehicleSlot.getVehicle().setSpeed(this.savedSpeed);
                    this.vehicleSlot.getVehicle().setBraking(true);
                    ((Car2)this.vehicleSlot.getVehicle()).setIndicators(false, false);
                    ((Car)this.vehicleSlot.getVehicle()).setBraking(false);
                    ((Car)this.vehicleSlot.getVehicle()).setSmoking2(false);
                    this.vehicleSlot.getVehicle().setEnabled(true);
                    this.vehicleSlot.set(null);
                }
                // A pedestrian still walking, for example after an early exit, is taken out of the
                // world's entities.
                if (this.pedestrian != null) {
                    this.world.getVehicles().remove(this.pedestrian);
                    this.pedestrian = null;
                }
                // Segments get laneWidth back even though state 7 already set it, so an early
                // reset also restores the width.
                this.workZone.onReset();
                this.setSegmentWidth(this.laneWidth);
                break;
        }
    }
    
    /**
     * Applies the same width to every collected segment; with no segments nothing changes.
     */
    private void setSegmentWidth(final int width) {
        for (int i = 0; i < this.segments.size(); ++i) {
            this.segments.get(i).setWidth(width);
        }
    }
    
    // Places the point at the lane's side edge beside the given node, on the side given by the merge type.
    private void positionPedestrian(final RoadNode roadNode, final Vector2 point) {
        // A mergeType of 2 uses a positive half-width offset; any other type uses the negative
        // one.
        if (this.task.mergeType == 2) {
            point.set(0.0f, roadNode.getSegment().getWidth() / 2);
        } else {
            point.set(0.0f, -roadNode.getSegment().getWidth() / 2);
        }
        point.rotateRad(RoadCurves.getNodeAngle(roadNode)).add(roadNode);
    }
    
    /**
     * Only resets the timer; update reads it only while in state 1.
     */
    private void startPhase(final float n) {
        this.phaseDuration = n;
        this.elapsed = 0.0f;
    }
    
    @Override
    public boolean isTimed() {
        // The event counts as timed only while idle.
        return this.state == 10;
    }
    
    @Override
    public void exit() {
        // Resets the state machine first, then detaches the work zone from its road, which lets
        // advance return true again.
        this.setState(10);
        // A null road means no work zone is attached, so there is nothing to detach.
        if (this.workZone.getSegment() != null) {
            this.workZone.getSegment().setChangeListener(null);
            this.workZone.setNode(null);
            this.world.removeOverlay(this.workZone);
            this.workZone.setFadeAlphas(0.0f, 0.0f);
        }
    }
    
    @Override
    public boolean advance(final float n) {
        // All three conditions must hold: settings enabled, the base class agreeing, and no work
        // zone still attached to a road.
        return ScenarioSettings.roadwork.isEnabled() && super.advance(n) && this.workZone.getSegment() == null;
    }
}
