/*
 * Adds exhaust effects and direction indicators to a stoppable vehicle. createBody starts an
 * ExhaustTrail fed from the game's smoke pool, may switch on a Smoke emitter, and spawns one
 * pooled smoke particle. step then advances the trail and emitter before the base step, and
 * drawBrakeGlow renders the emitter. updateDirection picks an indicator from the position of the
 * vehicle ahead, and applyLighting draws the indicator layer. start clears both the smoke flag and
 * the indicators, so a reused vehicle begins with no effects showing.
 */
package se.nornevan.software.trafficbuilder.lane;

import com.badlogic.gdx.math.Vector2;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.roadside.BlinkingLight;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.traffic.lane.TrafficLane;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.roadside.Smoke;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.particles.SmokeParticle;
import se.nornevan.software.trafficbuilder.pool.PoolRegistry;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.game.traffic.pedestrian.PhysicsVehicle;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;
import se.nornevan.software.trafficbuilder.widget.SpriteLayer;

public class Car2 extends StoppableVehicle implements TrafficLane
{
	/**
	 * Static scratch vectors shared by every Car2; their contents only mean something inside a
	 * single updateDirection call.
	 */
	private static final Vector2 tmpDirection = new Vector2();
	private static final Vector2 tmpOffset    = new Vector2();
	
	/**
	 * Created on the first createBody and kept across restarts; step feeds it only once it exists.
	 */
	private ExhaustTrail exhaust;
	/**
	 * Created lazily by setSmoking(true) and then kept; it is null until that first call.
	 */
	private Smoke smokeEmitter;
	private boolean smokeOn;

	private final DirectionIndicators indicators;
	private final SpriteLayer turner;
	
	
	/** The vehicle's warning light, off until a subclass switches it on. */
	protected final BlinkingLight light = new BlinkingLight(LightType.BLINKING_LIGHT);

	public Car2(VehicleClass.VehicleKind spec, TileInfo vehicle, RenderContext c, SpawnLane spawnLane)
	{
		super(spec, vehicle, c, spawnLane);
		
		// The turner layout comes from the tile: the column count is the horizontal offset, half
		// the count is the vertical offset, and the tile type adds an extra vertical shift.
		final float offX   = vehicle.getColumnCount();
		final float offY   = vehicle.getCount() / 2;
		final int   offset = vehicle.getType();

		indicators = new DirectionIndicators();
		turner     = new SpriteLayer(indicators);
		
		turner.setSize(vehicle.getDirection() + 1, vehicle.getCount() + 1);
		// For example, offX 10 and offY 3 give an origin of (10.5, 3.5) and a position of (-10.5,
		// -3.5 - offset).
		turner.setOrigin(offX + 0.5f, offY + 0.5f);
		turner.setPosition(-offX - 0.5f, -offY - 0.5f - offset);
		
		attachLayer(turner);
	}

	/**
	 * Resets exhaust smoke and the direction indicators.
	 */
	@Override
	public void start(Track lane)
	{
		super.start(lane);

		// Only the flag is cleared; an existing emitter object is kept for reuse.
		smokeOn   = false;
		
		// Within this class updateDirection only ever switches indicators on, so this reset is
		// what turns them off for a reused vehicle.
		indicators.reset();
	}
	
	/**
	 * Updates the exhaust trail and the smoke emitter.
	 */
	@Override
	public void step(float dt)
	{
		// The trail follows the rear position and heading only while isFinished() is true, and
		// only after createBody has created it.
		if (isFinished() && exhaust != null)
		{
			exhaust.update(getRearPosition(), getHeading(), dt);
		}

		// smokeOn is set true only by setSmoking, which creates the emitter first, so smokeEmitter
		// is non-null here.
		if (smokeOn)
		{
			smokeEmitter.set(getFrontPosition());
			smokeEmitter.update(dt);
		}
		
		// The effects read the vehicle's position as it stood before super.step runs.
		super.step(dt);
	}
	
	/**
	 * Unless the vehicle is finished, starts the exhaust trail, may turn on
	 * smoke and spawns a smoke particle.
	 */
	@Override
	public void createBody(GameContext gc)
	{
		if (!isFinished())
		{
			if (exhaust == null)
			{
				exhaust = new ExhaustTrail(spec, gc.getSmokePool());
			}

			exhaust.start(getLane());

			// Smoke is switched on when Units.random() exceeds 0.5; otherwise the current flag is
			// left unchanged.
			if (Units.random() > .5f)
			{
				setSmoking(true);
			}
            
			// The shared particle pool is cast to SmokeParticle, so it must hand out that type.
			// The particle starts at the vehicle's position with its velocity and front tint, and
			// goes into the game's particle list.
			SmokeParticle t = (SmokeParticle) PoolRegistry.getInstance().getParticlePool().acquire();
			t.spawn(getX(), getY(), velocity.x, velocity.y, frontTint);
			gc.getParticles().add(t);
		}
		super.createBody(gc);
	}

	/**
	 * Lights the indicator on the side facing the given vehicle.
	 */
	@Override
	public void updateDirection(Vehicle front)
	{
		super.updateDirection(front);
		
		// A PhysicsVehicle ahead causes no indicator change.
		if (!(front instanceof PhysicsVehicle))
		{
			final Vector2 aim = tmpDirection;
				
			// aim is built from the leading vehicle's midpoint and this vehicle's midpoint.
			// tmpOffset is built from this vehicle's position and rear position. Together they
			// produce the angle value tested below.
			aim.set(Geometry.midpoint(front.getFrontPosition(), front.getRearPositionRef()));
			aim.sub(Geometry.midpoint(this.getFrontPosition(), this.getRearPositionRef()));
	
			tmpOffset.set(this.getFrontPosition()).sub(this.getRearPositionRef());
			float angle = aim.angleDeg(tmpOffset);
			if (angle > 180) angle -= 360;
			
			// The bands are: above -45 and below 45 is front, 45 to 135 is left, -135 to -45 is
			// right, and anything else is rear. For example, 90 lights left, -100 lights right and
			// 170 lights rear. Exactly 45 falls to left and exactly -45 to right.
			if (angle > -45 && angle < 45)
			{
				indicators.setFront();
			}
			else if (angle >= 45 && angle <= 135)
			{
				indicators.setLeft();
			}
			else if (angle <= -45 && angle >= -135)
			{
				indicators.setRight();
			}
			else
			{
				indicators.setRear();
			}
		}
	}
	
	/**
	 * Draws smoke from the exhaust.
	 */
	@Override
	public void drawBrakeGlow(int slot, DrawContext dc)
	{
		super.drawBrakeGlow(slot, dc);
		if (smokeOn)
		{
			smokeEmitter.renderParticles(dc);
		}
	}
    
	/**
	 * Draws the direction indicators.
	 */
	@Override
	public void applyLighting(int slot, DrawContext dc)
	{
		super.applyLighting(slot, dc);
		
		if (isFinished())
		{
			// The color is reset first so the indicator layer does not pick up a tint left on the
			// batch.
			dc.resetColor();
			turner.draw(dc.getBatch(), 1);
		}
	}
	
	/**
	 * Controls whether the vehicle emits smoke from its exhaust.
	 */
	public void setSmoking(boolean flag)
	{
		smokeOn = flag;
		
		// Turning smoke off only clears the flag; the emitter stays allocated and is no longer
		// stepped or drawn.
		if (smokeOn)
		{
			if (smokeEmitter == null)
			{
				smokeEmitter = (Smoke) LightType.SMOKE_EMITTER.createElement();
				smokeEmitter.setScale(.7f);
			}
			
			smokeEmitter.setPlaying(true);
		}
	}
	
	/**
	 * Exposes object used for emitting exhaust smoke.
	 */
	public Smoke getSmokeEmitter()
	{
		// Returns null if smoke has never been switched on for this vehicle.
		return smokeEmitter;
	}

	public void setPosition(Vector2 position)
	{
		velocity.set(position);
		speed = 1f;
	}

	/** A scenario's vehicle parked on its lane: locked it stands, unlocked it drives on. */
	@Override
	public void setLocked(boolean locked)
	{
		setStopped(locked);
	}
}
