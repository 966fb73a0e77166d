/*
 * On/off switches for the scripted scenarios. Each scenario asks its switch in canRun, so a
 * switched-off scenario never starts; all are on by default.
 */
package se.nornevan.software.trafficbuilder.controlled.config.scenario;

public final class ScenarioSettings {

    /** One scenario's switch. */
    public static final class Switch {
        private boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static final Switch taxiDropOff = new Switch();
    public static final Switch tramSweeper = new Switch();
    public static final Switch roadwork = new Switch();

    private ScenarioSettings() {
    }
}
