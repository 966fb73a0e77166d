/*
 * A scripted traffic scenario run by the EventScheduler like any other delayed event, under the
 * scenario's own hook names: prepare collects the places it can happen when the scheduler
 * (re)starts, canRun says when its random delay has passed, activate starts a run, update drives
 * it until isFinished, cancel stops it early and reset drops what prepare collected.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import se.nornevan.software.trafficbuilder.controlled.events.DelayedEvent;

public abstract class ScenarioBase extends DelayedEvent {

    /** The delay before each run is drawn between minDelay and maxDelay seconds. */
    public ScenarioBase(float minDelay, float maxDelay) {
        super(minDelay, maxDelay);
    }

    /** Looks the network over for places the scenario can happen. */
    public void prepare() {
    }

    /** Drops what prepare collected. */
    public abstract void reset();

    public abstract boolean isFinished();

    /** Stops a run early; isFinished answers true afterwards. */
    public abstract void cancel();

    /** True once the scenario's delay has passed; subclasses add their own conditions. */
    public boolean canRun(float delta) {
        return super.advance(delta);
    }

    @Override
    public void restart() {
        super.restart();
        prepare();
    }

    @Override
    public boolean advance(float delta) {
        return canRun(delta);
    }

    /** A scenario waits for its delay while no run is going on. */
    @Override
    public boolean isTimed() {
        return isFinished();
    }

    @Override
    public void enter() {
        reset();
    }

    @Override
    public void exit() {
        cancel();
    }
}
