/*
 * A scenario that works on the running simulation: it keeps the world it reads roads from and
 * puts vehicles into, and a progress from 0 to 1 that the scenario sets as its steps complete
 * and that starts at 0 with every run.
 */
package se.nornevan.software.trafficbuilder.controlled.scenarios;

import se.nornevan.software.trafficbuilder.model.GameContext;

public abstract class ControlledScenario extends ScenarioBase {

    protected final GameContext world;
    private float progress;

    public ControlledScenario(float minDelay, float maxDelay, GameContext world) {
        super(minDelay, maxDelay);
        this.world = world;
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
