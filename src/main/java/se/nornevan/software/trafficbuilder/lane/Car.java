/*
 * Ambulance with a second, optional smoke emitter drawn behind it. setSmoking2(true) creates a
 * grey, 0.7-scale Smoke from LightType.SMOKE_EMITTER on first use and starts it. While smoking,
 * step moves and advances the emitter before the base step, and drawBrakeGlow renders its
 * particles after the base glow. start clears the flag so a reused car shows no smoke until asked
 * again.
 */
package se.nornevan.software.trafficbuilder.lane;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.roadside.Smoke;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

public class Car extends Ambulance {

    /**
     * Shared by every Car: grey at 0.4 with 0.7 alpha.
     */
    private static final LaneColor smokeColor = new LaneColor(new Color(0.4f, 0.4f, 0.4f,0.7f), -1);

    private Smoke smokeEmitter2;
    private boolean smoking;

    public Car(VehicleKind p_type, TileInfo p_info, RenderContext p_parentNode, SpawnLane p_lane) {
        super(p_type, p_info, p_parentNode, p_lane);
    }

    @Override
    public void start(Track p_track) {
        super.start(p_track);
        smoking = false;
    }

    @Override
    public void step(float p_delta) {
        if (smoking) {
            // Placed each frame from a -24 offset, the heading and the rear position, so the smoke
            // follows the car.
            smokeEmitter2.set(-24, 0).rotateRad(getHeading()).add(getRearPosition());
            smokeEmitter2.update(p_delta);
        }

        super.step(p_delta);
    }

    public void setSmoking2(boolean p_smoking) {
        // Switching off only clears the flag, which stops updates and drawing; the emitter is kept
        // for reuse.
        if (smoking != p_smoking) {
            smoking = p_smoking;
            if (smoking) {
                // Emitter is created on first use
                if (smokeEmitter2 == null) {
                    smokeEmitter2 = (Smoke) LightType.SMOKE_EMITTER.createElement();
                    smokeEmitter2.setScale(0.7f);
                    smokeEmitter2.setColor(smokeColor);
                }
                smokeEmitter2.setPlaying(true);
            }
        }
    }

    /**
     * Returns null until setSmoking2(true) has been called once.
     */
    public Smoke getSmokeEmitter2() {
        return smokeEmitter2;
    }

    @Override
    public void drawBrakeGlow(int p_light, DrawContext p_draw) {
        super.drawBrakeGlow(p_light, p_draw);

        if (smoking) {
            smokeEmitter2.renderParticles(p_draw);
        }
    }
}
