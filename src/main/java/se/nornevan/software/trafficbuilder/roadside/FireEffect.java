/*
 * Adds ten flickering flames beneath the inherited Smoke effect. setPlaying scatters the flames
 * within 35 units of the position, then sets the smoke scale, smoke color and fire opacity through
 * configure and setColor. update advances each flame's age and derives its size from Units.wave.
 * renderParticles draws the flames additively, then the smoke on top.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.engine.entity.VisualEffect;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Extends Smoke to draw wobbling fire on the bottom
 */
public class FireEffect extends Smoke implements VisualEffect {
    private static final long serialVersionUID = -4632710474524939584L;
    private static final Color fireColor = new Color (1, 0.6f, 0, 1);
    private static final LaneColor smokeColor = new LaneColor (new Color(0.3f, 0.3f, 0.3f, 1), -1);
    
    private class Flame {
        /**
         * Each flame starts at a random phase so the flames do not pulse in step.
         */
        private float age = Units.random()*(float)Math.PI*2;
        private float size, posX, posY;
        private boolean alive;
        
        public void drawFlame(DrawContext dc, int index) {
            // Draws a 30-by-30 sprite centered on the flame position, scaled by size.
            dc.getBatch().draw( Assets.getInstance().flame, posX - 15, posY - 15, 15 , 15, 30, 30, size, size, 0);
        }
    }
    
    private final Flame[] mFlames = new Flame[10];
    private float mFireAlpha;
    
    public FireEffect (LightType owner) {
        super ( owner );
        
        for (int i=0; i<mFlames.length; i++) {
            mFlames[i] = new Flame ();
        }
        
    }

    @Override
    public void setPlaying( boolean p ) {
        super.setPlaying ( p );
        
        // mFireAlpha is cleared here, but configure below sets it to the fire weight of 1, so
        // playing starts at full fire opacity.
        mFireAlpha = 0;
        
        for (int i=0; i<mFlames.length; i++) {
            mFlames[i].posX = getX() + Units.random()*70 - 35;
            mFlames[i].posY = getY() + Units.random()*70 - 35;
            mFlames[i].size = 0;
            mFlames[i].alive = true;
        }
        
        configure (6, 1);
        setColor( smokeColor );
    }
    
    @Override 
    public void update (float tDelta) {
        super.update( tDelta );
        
        for (int i=0; i<mFlames.length; i++) {
            if (mFlames[i].alive) {
                Flame p = mFlames[i];
                p.age += tDelta;
                // Size is 2 plus half of Units.wave of the age, so it swings around 2 as the age
                // grows.
                mFlames[i].size = 2 + Units.wave(mFlames[i].age) * 0.5f;
            }
        }
    }
    
    public void configure (float scale, float fireWeight) {
        setScale ( scale );
        mFireAlpha = fireWeight;
    }
    
    @Override
    public void renderParticles (DrawContext dc) {
        dc.beginSprites();
        
        // Draw the flame part on the bottom
        dc.beginAdditive();
        // mFireAlpha is passed as the last tint value alongside fireColor's components, so
        // configure's fireWeight controls the flames' tint.
        dc.getBatch().setColor( fireColor.r, fireColor.g, fireColor.b, mFireAlpha );
        for (int i=0; i<mFlames.length; i++) {
            Flame ss = mFlames[i];
            
            if (ss.alive) {
                ss.drawFlame(dc, i);
            }
        }
        // Additive mode ends before super draws the smoke, so the smoke is not drawn additively.
        dc.endAdditive();
        // Draw the smoke part on top
        super.renderParticles(dc);
    }
}
