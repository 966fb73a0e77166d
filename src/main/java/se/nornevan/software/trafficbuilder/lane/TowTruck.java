/*
 * Lets a stoppable vehicle carry another Car2 as a trailer and present the pair as one body.
 * attachTrailer stops the other car, adds its transform to a CompositeTransform and recomputes the
 * combined width. Each updatePhysics then pins the trailer's front to the truck's rear and
 * rebuilds the trailer's rear from that point. step, drawBody, applyLighting and removeFromRoute
 * forward to the trailer, while the width, length and rear-position overrides answer for the whole
 * rig. start drops any trailer.
 */
package se.nornevan.software.trafficbuilder.lane;

import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.game.geom.transform.CompositeTransform;
import se.nornevan.software.trafficbuilder.game.geom.transform.Transform;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

/**
 * Vehicle that can tow a trailer behind it.
 */
public class TowTruck extends StoppableVehicle
{
    private static final Vector2 tmpPos = new Vector2();
    
    /**
     * Null when nothing is attached; set by attachTrailer and cleared by start and
     * removeFromRoute.
     */
    private Car2 trailer;
    /**
     * Returned by getWidth; it is the truck's own width until a trailer is attached.
     */
    private float totalLength;
    /**
     * Holds the truck's own transform, plus the trailer's once one is attached; getTransform
     * always returns this object.
     */
    private final CompositeTransform trailerChain;
    
    public TowTruck(VehicleClass.VehicleKind spec, TileInfo vehicle, RenderContext c, SpawnLane spawnLane)
    {
        super(spec, vehicle, c, spawnLane);
        
        // super.getTransform is used because the override below returns trailerChain itself, which
        // would put the composite inside itself.
        trailerChain = new CompositeTransform(super.getTransform(true));
    }
    
    @Override
    public void start(Track lane)
    {
        super.start(lane);
        trailer = null;
        // Reset to only the truck's transform, so a reused truck no longer carries the previous
        // trailer's transform.
        trailerChain.setTransforms(new Transform[]{super.getTransform(true)});
        // super.getWidth reads the truck's own width; the override would return totalLength.
        totalLength = super.getWidth();
    }
    
    public void attachTrailer(Car2 other)
    {
        // The trailer stops driving itself; from here on, this truck moves, steps and draws it.
        other.removeFromRoute();
        trailer = other;
        trailerChain.setTransforms(new Transform[]{super.getTransform(true), other.getTransform(true)});
        // Example: a truck with width 40 and length 10 pulling a trailer with width 30 and origin
        // x 5 gives 40 - 10 + 30 - 5 = 55.
        totalLength = super.getWidth() - super.getLength() + other.getWidth() - other.getOriginX();
    }
    
    /**
     * Drags the trailer behind the truck.
     */
    @Override
    public void updatePhysics(float dt)
    {
        // Once the truck has been removed, neither it nor the trailer is moved.
        if (!isRemoved())
        {
            super.updatePhysics(dt);
            if (trailer != null)
            {
                // The trailer's front is placed at the truck's rear. tmpPos is then taken from the
                // trailer's front and rear, and its angleDeg() result is saved as oldLen before
                // tmpPos is changed.
                trailer.getFrontPosition().set(super.getRearPosition());
                tmpPos.set(trailer.getFrontPosition()).sub(trailer.getRearPosition());
                float oldLen = tmpPos.angleDeg();
                // The value passed is the trailer's width minus its origin x minus its length; for
                // example, width 30, origin 5 and length 10 give 15.
                tmpPos.setLength(trailer.getWidth() - trailer.getOriginX() - trailer.getLength());
                trailer.getRearPosition().set(trailer.getFrontPosition()).sub(tmpPos);
                
                // The trailer is not driven itself, so its state is updated here.
                trailer.setPose(trailer.getRearPosition().x, trailer.getRearPosition().y, oldLen);
                // The positions were written directly, so the trailer's transform is marked dirty.
                trailer.markTransformDirty();
            }
        }
    }
    
    @Override
    public void step(float dt)
    {
        super.step(dt);
        if (trailer != null)
        {
            // The trailer is stepped after the truck's own step.
            trailer.step(dt);
        }
    }
    
    @Override
    public void drawSprites(int slot, DrawContext dc)
    {
        super.drawSprites(slot, dc);
        if (trailer != null)
        {
            // The trailer is drawn after the truck body, so it lands on top where the two overlap.
            trailer.drawSprites(slot, dc);
        }
    }
    
    @Override
    public void applyLighting(int slot, DrawContext dc)
    {
        super.applyLighting(slot, dc);
        if (trailer != null)
        {
            trailer.applyLighting(slot, dc);
        }
    }
    
    @Override
    public void removeFromRoute()
    {
        super.removeFromRoute();
        if (trailer != null)
        {
            // The trailer leaves the route together with the truck, and the reference is dropped.
            trailer.removeFromRoute();
            trailer = null;
        }
    }
    
    @Override
    public Transform getTransform(boolean strict)
    {
        // Both inner getTransform calls run before the composite is returned; their return values
        // are discarded.
        super.getTransform(strict);
        if (trailer != null)
        {
            trailer.getTransform(strict);
        }
        return trailerChain;
    }
    
    @Override
    public float getWidth()
    {
        return totalLength;
    }
    
    @Override
    public float getLength()
    {
        // With a trailer attached, the length and rear position come from the trailer, so callers
        // see the tail of the rig.
        if (trailer != null)
        {
            return trailer.getLength();
        }
        return super.getLength();
    }
    
    @Override
    public Vector2 getRearPosition()
    {
        if (trailer != null)
        {
            return trailer.getRearPosition();
        }
        return super.getRearPosition();
    }
}
