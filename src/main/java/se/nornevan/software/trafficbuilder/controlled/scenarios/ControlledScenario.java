/*
 * A scenario that reroutes traffic on the running simulation the way a LaneBlendEvent does (a
 * temporary lane pair beside a node, see start and stop), run by the EventScheduler under the
 * scenario hook names of ScenarioBase: prepare collects the places it can happen when the
 * scheduler (re)starts, canRun says when its random delay has passed, activate starts a run,
 * update drives it until isFinished, cancel stops it early and reset drops what prepare
 * collected. It keeps the world it reads roads from and puts vehicles into, and a progress from
 * 0 to 1 that the scenario sets as its steps complete and that starts at 0 with every run.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import se.nornevan.software.trafficbuilder.controlled.events.LaneBlendEvent;
import se.nornevan.software.trafficbuilder.model.GameContext;

public abstract class ControlledScenario extends LaneBlendEvent {

    protected final GameContext world;
    private float progress;

    /** The delay before each run is drawn between minDelay and maxDelay seconds. */
    public ControlledScenario(float minDelay, float maxDelay, GameContext world) {
        super(minDelay, maxDelay, world);
        this.world = world;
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

    @Override
    public void activate() {
        super.activate();
        progress = 0f;
    }

    /** How far the current run has come, 0 to 1. */
    public float getProgress() {
        return progress;
    }

    protected void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
    }
}
