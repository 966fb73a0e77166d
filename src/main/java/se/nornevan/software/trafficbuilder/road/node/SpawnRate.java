/*
 * Spawn timer. advance adds time, randomizeInterval draws the next wait from the base period and
 * jitter, and poll reports when the added time reaches that wait. setBasePeriod always ties the
 * jitter to 70% of the period. poll returns false until randomizeInterval has produced a positive
 * interval, and it never draws a new interval itself, so callers decide when to re-randomize.
 */
package se.nornevan.software.trafficbuilder.road.node;

import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;

// Timer that fires after a randomized interval around a base period.
public class SpawnRate {

    /**
     * Vehicle kind kept for callers; none of the timing code here reads it.
     */
    private VehicleClass.VehicleKind rate;
    private float basePeriod;
    private float jitter;

    private float elapsed = 0f;
    /**
     * Stays zero until randomizeInterval runs, and poll treats any non-positive value as never
     * due.
     */
    private float interval = 0f;

    /**
     * Decides whether poll drops the time past the interval (true) or carries it into the next
     * wait (false).
     */
    private boolean autoReset = false;

    // ==========================================================================================

    public SpawnRate() {
        // Four per minute gives a 15 second base period and 10.5 seconds of jitter.
        setFrequency(4f);
    }

    // ==========================================================================================

    public SpawnRate(VehicleClass.VehicleKind rate) {
        // Both the frequency and the stored kind come from the given kind.
        this.setFrequency(rate.getSpawnRate());
        this.setRate(rate);
    }

    // ==========================================================================================

    public void setAutoReset(boolean autoReset) {
        this.autoReset = autoReset;
    }

    // ==========================================================================================

    public void setRate(VehicleClass.VehicleKind rate) {
        this.rate = rate;
    }

    // ==========================================================================================

    public VehicleClass.VehicleKind getRate() {
        return this.rate;
    }

    // ==========================================================================================

    public void advance(float delta) {
        elapsed += delta;
    }

    // ==========================================================================================

    public boolean poll() {

        // Also covers setFrequency(0), which leaves every drawn interval at zero.
        if (interval <= 0f) {
            return false;
        }
        if (elapsed >= interval) {
            if (autoReset) {
                reset();
            } else {
                // Carries the remainder: with interval 10 and elapsed 12, poll fires and 2 counts
                // toward the next wait.
                elapsed -= interval;
            }
            return true;
        }
        return false;
    }

    // ==========================================================================================

    public void randomizeInterval(boolean directlyBehind) {
        // next interval: base period plus or minus the jitter
        interval =
            basePeriod
                - jitter
                + (float) (Math.random() * 2.0 * jitter);

        // A vehicle directly behind gets 70% of the drawn wait. With period 15 and jitter 10.5,
        // the draw lies in [4.5, 25.5), and after scaling in [3.15, 17.85).
        if (directlyBehind) {
            interval = interval * 0.7f;
        }
    }

    // ==========================================================================================

    public float getBasePeriod() {
        return basePeriod;
    }

    // ==========================================================================================

    public void setBasePeriod(float basePeriod) {
        this.basePeriod = basePeriod;
        // Jitter is rederived from every new period, so an earlier setJitter call is overwritten.
        setJitter(basePeriod * 0.7f);
    }

    // ==========================================================================================

    public void setFrequency(float frequency) {
        // A zero frequency gives zero period and zero jitter, so every drawn interval is 0 and
        // poll never fires.
        if (frequency == 0) {
            setBasePeriod(0f);
        } else {
            // translate a rate per minute into a period in seconds
            setBasePeriod(this.basePeriod = 1f / (frequency / 60f));
        }
    }

    // ==========================================================================================

    public void setJitter(float jitter) {
        this.jitter = jitter;
    }

    // ==========================================================================================

    public void reset() {
        elapsed = 0f;
    }

    // ==========================================================================================

    // Spawns per minute, the inverse of setFrequency; 0 when the period is 0.
    public float getFrequency() {
        return basePeriod <= 0f ? 0f : 60f / basePeriod;
    }

    // ==========================================================================================

    // ==========================================================================================

    // Spawn-all: an enabled rate is due at the next poll; turned off, its timer runs as before.
    public void setEnabled(boolean enabled) {
        if (enabled) {
            randomizeInterval(false);
            elapsed = interval;
        }
    }

    // ==========================================================================================

    // Advances the timer, first drawing an interval when none has been drawn yet.
    public void update(float delta) {
        if (interval <= 0f) {
            randomizeInterval(false);
        }
        advance(delta);
    }
}
