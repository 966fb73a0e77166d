/*
 * Shifts one coordinate back and forth as time passes. The two-float a override stores a base
 * value, the one-float a override advances the time and flips direction each half period, and the
 * draw override adds an offset to the base and passes the sum to c before drawing.
 */
package se.nornevan.software.trafficbuilder.simulation.signal;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * An image actor that moves back and forth by a fixed amplitude over a given period.
 */
public class Oscillator extends Image {

    private float baseX = 0f;
    private float elapsed = 0f;
    private float halfPeriod;                       // duration for one side of the oscillation
    private float amplitude = 20f;
    private boolean forward = true;

    public Oscillator(TextureRegion region, float period) {
        super(region);
        setPeriod(period);
    }

    @Override public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // The stored base is the y argument, not x.
        baseX = y;
    }

    @Override public void act(float delta) {
        super.act(delta);
        elapsed += delta;
        // Only one half period is removed per call, so a delta longer than a half period leaves
        // elapsed past it until later calls bring it back.
        if (elapsed >= halfPeriod) {
            elapsed = elapsed - halfPeriod;
            forward = !forward;
        }
    }

    public void setPeriod(float period) {
        this.halfPeriod = period / 2f;
    }

    @Override public void draw(Batch batch, float alpha) {
        // The forward leg ramps from 0 to amplitude and the return leg from amplitude back to 0.
        // With half period 1 and elapsed 0.25, the offset is 5 forward and 15 back. A zero period
        // divides by zero here.
        float offset = forward ? (elapsed / halfPeriod * amplitude) : ((halfPeriod - elapsed) / halfPeriod * amplitude);
        setY(baseX + offset);
        super.draw(batch, alpha);
    }
}
