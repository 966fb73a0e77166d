/*
 * Stages a fire beside a hydrant near a qualifying road node and sends a fire engine to put it
 * out. restart collects node and hydrant pairs, and activate claims one node through the shared
 * tracker and looks up a lookahead and cursor for it. setState and update then step through a
 * state machine: the fire grows for 20 seconds, an engine is spawned with sirens on, and a
 * listener injected on the node switches to spraying when the engine arrives. The flames then
 * shrink over 30 seconds, and after a 3 second wind-down IDLE releases the claim, the effects and
 * the vehicle.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.controlled.events.DelayedEvent;
import se.nornevan.software.trafficbuilder.controlled.events.ObjectTracker;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.lane.Car2;
import se.nornevan.software.trafficbuilder.lane.SignalingVehicle;
import se.nornevan.software.trafficbuilder.lane.LaneElement;
import se.nornevan.software.trafficbuilder.lane.TrafficLaneActualController;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.roadelement.ListenerAdapter;
import se.nornevan.software.trafficbuilder.roadelement.ObjectListener;
import se.nornevan.software.trafficbuilder.roadelement.OccupancySlot;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.roadside.FireEffect;
import se.nornevan.software.trafficbuilder.roadside.Model;
import se.nornevan.software.trafficbuilder.roadside.ParticleEffect;
import se.nornevan.software.trafficbuilder.route.lookahead.BufferedLookahead;
import se.nornevan.software.trafficbuilder.route.lookahead.LaneCursor;

public class FireEngineController extends DelayedEvent {
	/**
	 * Shared by every instance, but it only holds intermediate vectors within a single setState
	 * call, so no value passes between calls through it.
	 */
	private static final Vector2 tmpVector = new Vector2();
	
	private FireTarget target;
	
	private BufferedLookahead fireEngine;
	
	/**
	 * Starts at 10, the value of IDLE; the other states are 0 fire growing, 1 spawning, 2 driving,
	 * 3 spraying and 4 wind-down.
	 */
	private int state = 10;
	private float elapsed4;
	/**
	 * elapsed4 counts seconds in the current timed state and duration is its limit; resetTimer
	 * always sets both together.
	 */
	private float duration;
	
	/**
	 * Holds one entry per node and hydrant pair, so a node near two hydrants appears twice and is
	 * twice as likely to be picked.
	 */
	private final List<FireTarget> targets = new ArrayList<>();
	
	/**
	 * Holds the spawned fire engine; update treats a held vehicle that is no longer loaded as lost
	 * and spawns a new one.
	 */
	private final OccupancySlot engineSlot = new OccupancySlot();
	/**
	 * Keeps the fire position chosen in SET_FIRE so that FIRE can aim the spray at it later, which
	 * means SET_FIRE must run before FIRE.
	 */
	private final Vector2 tmpVector2 = new Vector2();
	
	/**
	 * Injected on the target node while the engine drives there; it reacts only to the engine and
	 * only in state 2, moving on to FIRE when the engine arrives.
	 */
	private final ObjectListener listener = new ListenerAdapter() {
		
		@Override
		public boolean shouldStop(Vehicle object) {
			return object == engineSlot.getVehicle();
		}
		
		@Override
		public void onWaiting(Vehicle vehicle) {
			if (state == 2 && vehicle == engineSlot.getVehicle()) {
				setState(FIRE);
			}
		}
	};
	
	private FireEffect fireEffect;
	private ParticleEffect waterSpray;
	private float sprayAngle;
	
	/**
	 * Shared with other controllers; a node in it is already used by a fire, and IDLE removes this
	 * controller's entry.
	 */
	private final ObjectTracker fireClaims;
	
	private final GameContext world;
	
	public FireEngineController(float x, float y, ObjectTracker fireClaims, GameContext world) {
		super(x, y);
		this.fireClaims = fireClaims;
		this.world = world;
	}
	
	/**
	 * Rebuilds the targets from roads whose first node is a TrafficLaneActualController for which
	 * world.isOnMap with 100 holds. The node must be on layer 0 with no injected behaviour and must
	 * have both previous and next links. Its road must not be reversed or turnable, must not have
	 * lane elements shared at both ends, and findOnlyOutgoing and findOnlyIncoming must both
	 * return a result. Each unbroken hydrant within 300 of such a node yields a target.
	 */
	@Override
	public void restart() {
		super.restart();
		targets.clear();
		for (int i=0; i<world.getRoadNetwork().getElements().size(); i++) {
			RoadElement element = (RoadElement) world.getRoadNetwork().getElements().get(i);
			RoadNode node = element.getFirstNode();
			RoadElement master = element.getMaster();
			// Only the road that is its first node's own segment is examined, so each node is
			// considered through a single road.
			if (node.getSegment() == element) {
				if (node instanceof TrafficLaneActualController && world.isOnMap(node.x, node.y, 100f) && node.getLayer() == 0 && node.getBehaviourInjector() == null) {
					if (node.getNextCount() < 1 || node.getPrevCount() < 1) {
						continue;
					}

					if (element.isReversed()) {
						continue;
					}
					
					if (element.isTurnable()) {
						continue;
					}
					
					if (RoadCurves.findSharedRoad(master) instanceof LaneElement && RoadCurves.findSharedRoadAtEnd(master) instanceof LaneElement) {
						continue;
					}
					
					if (findOnlyOutgoing(node) == null || findOnlyIncoming(node) == null) {
						continue;
					}
					
					for (int j=0; j<world.getOverlays().size(); j++) {
						if (world.getOverlays().get(j) instanceof Model) {
							Model hydrant = (Model) world.getOverlays().get(j);
							if (!hydrant.isBroken() && node.dst(hydrant) < 300f) {
								FireTarget target = new FireTarget();
								target.hydrant = hydrant;
								target.vehicle = node;
								targets.add(target);
							}
						}
					}
				}
			}
		}
		System.out.println(">>>>>> Fire potential : " + targets.size());
		
	}
	
	/**
	 * Clears the targets so no stale node or hydrant remains until the next restart.
	 */
	@Override
	public void enter() {
		targets.clear();
	}
	
	/**
	 * If the picked node is already claimed, this activation completes at once. Otherwise it
	 * claims the node and starts the fire only when both a lookahead and a normal-traffic cursor
	 * are found. A fall to IDLE still releases the claim because target stays set.
	 */
	@Override
	public void activate() {
		super.activate();
		if (targets.isEmpty()) {
			setState(IDLE);
		} else {
			target = Units.pick(targets);
			
			// Targets already claimed by another fire are skipped
			if (!fireClaims.contains(target.vehicle)) {
				fireClaims.add(target.vehicle);
				
				// Try up to 10 times to obtain a lookahead for the target
				int cnt = 0;
				// getLookahead is called at most 10 times, stopping at the first non-null result.
				do {
					cnt ++;
					fireEngine = (BufferedLookahead) world.getRoadNetwork().getLookahead(target.vehicle);
				} while (fireEngine == null && cnt < 10);

				if (fireEngine != null) {
					LaneCursor cursor = (LaneCursor) world.getRoadNetwork().findCursor(VehicleClass.VehicleKind.NORMAL_TRAFFIC, target.vehicle);
					if (cursor != null) {
						fireEngine.setCursor(cursor);
						setState(SET_FIRE);
					} else {
						setState(IDLE);
					}
				} else {
					setState(IDLE);
				}
			} else {
				target = null;
				setState(IDLE);
				complete();
			}
		}
	}
	
	@Override
	public void update(float delta) {
		// An engine that was unloaded while still held is respawned through state 1, and any spray
		// is removed first.
		if (engineSlot.getVehicle() != null && !engineSlot.isValid()) {
			if (waterSpray != null) {
				waterSpray.setEnabled(false);
				world.removeOverlay(waterSpray);
			}

			setState(1);
		} else {
			switch(state) {
			case 0 :
				elapsed4 += delta;
				// Example: after 10 of 20 seconds val is 0.5 and f is 0.2 / 0.7, about 0.29,
				// giving setFlame(3.2, 0.29). f stays 0 until val passes 0.3 and reaches 1 when
				// the flame is at 6.2.
				float val = elapsed4 / duration;
				if (val > 1f) {
					val = 1f;
				}
				float f = 0f;
				if (val > 0.3f) {
					f = (val - 0.3f) / 0.7f;
				} 
				fireEffect.configure(0.2f + val * 6f, 0f + f);
				if (elapsed4 > duration) {
					setState(1);
				}
				break;
	
			// Nothing happens while the engine drives; the listener ends this state.
			case 2 : 
				
				break;
				
			case 3 :
				elapsed4 += delta;
				// Runs the growth curve backwards, so after 15 of 30 seconds val is 0.5 and the
				// flame is back at 3.2, falling to 0.2 at the end.
				val = 1f - (elapsed4 / duration);
				if (val < 0f) {
					val = 0f;
				}
				f = 0f;
				if (val > 0.3f) {
					f = (val - 0.3f) / 0.7f;
				} 
				fireEffect.configure(0.2f + val * 6f, 0f + f);
				
				
				float af = waterSpray.getAngle();
				// The spray wobbles by up to 0.05 per update but is clamped to within 0.4 of the
				// angle aimed at the fire.
				af = af + (float) Math.random() * 0.1f - 0.05f;
				
				if (af > sprayAngle+0.4f) {
					af = sprayAngle+0.4f;
				} else if (af < sprayAngle-0.4f) {
					af = sprayAngle-0.4f;
				}
				waterSpray.setAngleRadians(af);
				
				
				
				if (elapsed4 > duration) {
					setState(4);
				}
				break;
				
			// Waits 3 seconds after the effects were disabled before IDLE removes them.
			case 4 : 
				elapsed4 += delta;
				if (elapsed4 > duration) {
					setState(IDLE);
				}
				break;
			}
		}
	}
	
	private void setState(int state) {
		this.state = state;
		switch(this.state) {
		// SET_FIRE reuses a single FireEffect, starts it at zero flame and gives it 20 seconds to
		// grow.
		case 0 :
			if (fireEffect == null) {
				fireEffect = (FireEffect) LightType.FIRE.createElement();
			}
			
			// Pick a random point within the area spanned by the hydrant's first three markers
			Marker left = target.hydrant.getCorner(0, 0); 
			Marker right = target.hydrant.getCorner(1, 0);
			Marker center = target.hydrant.getCorner(2, 0);
			// Each random factor is 0.6 times Units.randomFloat plus 0.2, so a draw of 0.5 gives a
			// factor of 0.5.
			tmpVector.set(left).sub(right).setLength((Units.random() * 0.6f + 0.2f) * tmpVector.len());
			tmpVector2.set(center).sub(right).setLength((0.2f + Units.random() * 0.6f) * tmpVector2.len());
			tmpVector2.add(tmpVector).add(right);
			fireEffect.set(tmpVector2);
			fireEffect.setPlaying(true);
			fireEffect.configure(0f, 0f);
			
			world.addOverlay(fireEffect);
			
			resetTimer(20f);
			
			break;

		// The listener is injected before the engine is spawned on the lookahead, and the state
		// then moves straight to 2.
		case 1 :
			target.vehicle.setBehaviourInjector(listener);
			
			engineSlot.set(world.getVehicleSpawner().spawn(VehicleClass.VehicleKind.FIRE_ENGINE, fireEngine), true);
			((SignalingVehicle) engineSlot.getVehicle()).setFlashing(true);
			world.attachVehicle(engineSlot.getVehicle(), fireEngine.getFirstRoad());
			
			setState(2);
			
			break;

		// Places the spray 3 units below the engine, aims it from the engine toward the fire point
		// kept in tmpVector2, and sprays for 30 seconds on the target node's layer.
		case 3 :
			if (waterSpray == null) {
				waterSpray = (ParticleEffect)LightType.WATER_SPRAY.createElement();
			}
			Vector2 vv = engineSlot.getVehicle().getFrontPosition();
			waterSpray.set(vv.x, vv.y-3f);
			
			waterSpray.setScale(0.4f);
			sprayAngle = tmpVector.set(tmpVector2).sub(vv).angleRad();
			
			waterSpray.setAngleRadians(sprayAngle);
			
			waterSpray.reset(true);
			waterSpray.setLayer(target.vehicle.getLayer());
			
			world.addOverlay(waterSpray);
			
			((Car2)engineSlot.getVehicle()).setIndicators(true, true);
			resetTimer(30f);
			break;
			
		case 4:
			waterSpray.setEnabled(false);
			fireEffect.setEnabled(false);
			resetTimer(3f);
			break;
			
		// Releases what this controller holds, with each step guarded so it can also run from exit
		// or when nothing was started; the effects are removed from the world but kept for reuse.
		case IDLE :
			
			if (target != null) {
				fireClaims.remove(target.vehicle);
				
				target.vehicle.setBehaviourInjector((ObjectListener) null);
				target = null;
			}

			if (fireEffect != null) {
				world.removeOverlay(fireEffect);
			}
			
			if (waterSpray != null) {
				world.removeOverlay(waterSpray);
			}

			
			if (engineSlot.getVehicle() != null) {
				((Car2)engineSlot.getVehicle()).setIndicators(false, false);
				((SignalingVehicle) engineSlot.getVehicle()).setFlashing(false);
				engineSlot.set(null);
			}
			
			if (fireEngine != null) {
				fireEngine = null;
			}
			
			break;
		}
		
	}
	
	private void resetTimer(float duration) {
		elapsed4 = 0f;
		this.duration = duration;
	}
	
	@Override
	public boolean isTimed() {
		return state == IDLE;
	}
	
	@Override
	public void exit() {
		setState(IDLE);
	}
	
	private static final int IDLE = 10;
	private static final int SET_FIRE = 0;
	private static final int FIRE = 3;
	
	@Override
	public boolean advance(float dt) {
		return Settings2.ICON_8.isVisible() && super.advance(dt);
	}
	
	/**
	 * Pairs a hydrant with the road node, stored in the field named vehicle, that the engine is
	 * sent to.
	 */
	private final class FireTarget {
		private Model hydrant;
		private RoadNode vehicle;
	}
	
}
