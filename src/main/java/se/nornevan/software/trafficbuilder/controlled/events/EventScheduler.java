/*
 * Drives the scenario events from the game loop in three stages and shares one ObjectTracker among
 * most of them, so they do not claim the same objects. Stage-one events start independently of
 * each other. Stages two and three compete: per update at most one of their due events starts, the
 * most overdue one, depending on which stage already has a running event. Nothing runs until
 * enable() or setEnabled(true) is called. start() redraws every delay, stop() calls enter() on
 * every event and empties the tracker, and finish() calls exit() on every event.
 */
package se.nornevan.software.trafficbuilder.controlled.events;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.scenarios.EmergencyVehicleController;
import se.nornevan.software.trafficbuilder.controlled.scenarios.FireEngineController;
import se.nornevan.software.trafficbuilder.controlled.scenarios.HydrantBreakdown;
import se.nornevan.software.trafficbuilder.controlled.scenarios.RoadworkController;
import se.nornevan.software.trafficbuilder.controlled.scenarios.StreetLampBreakdown;
import se.nornevan.software.trafficbuilder.controlled.scenarios.TaxiDropOffScenario;
import se.nornevan.software.trafficbuilder.controlled.scenarios.TowController;
import se.nornevan.software.trafficbuilder.controlled.scenarios.TrafficLightBreakdown;
import se.nornevan.software.trafficbuilder.controlled.scenarios.TramSweeperScenario;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class EventScheduler {

    /**
     * Starts false, so update() does nothing until the scheduler is enabled.
     */
    private boolean enabled;  // updates only run while enabled
    private final ObjectTracker suppressed = new ObjectTracker();  // objects currently claimed by running events

    private final DelayedEvent[] stageOneEvents;  // every due event starts on its own
    private final DelayedEvent[] stageTwoEvents;  // competes with stage three: at most one due event of both stages starts per update
    private final DelayedEvent[] stageThreeEvents;

    public EventScheduler(GameContext model) {
        // With events globally off, all three arrays are empty and every loop in update() does
        // nothing.
        if (Game.eventsEnabled) {
            stageOneEvents = new DelayedEvent[]{
                new EmergencyVehicleController(60f, 120f, model),
                new TaxiDropOffScenario(10f, 20f, suppressed, model),
                new TowController(60f, 120f, suppressed, model, false),
                new HydrantBreakdown(100f, 200f, suppressed, model),
                new TramSweeperScenario(80f, 160f, model)
            };

            stageTwoEvents = new DelayedEvent[]{
                new StreetLampBreakdown(100f, 200f, suppressed, model),
                new TowController(60f, 120f, suppressed, model, true),
                new FireEngineController(300f, 500f, suppressed, model)
            };

            stageThreeEvents = new DelayedEvent[]{
                new TrafficLightBreakdown(100f, 300f, suppressed, model),
                new RoadworkController(100f, 500f, suppressed, model)
            };
        } else {
            stageOneEvents = new DelayedEvent[0];
            stageTwoEvents = new DelayedEvent[0];
            stageThreeEvents = new DelayedEvent[0];
        }
    }

    public void update(float delta) {
        if (!enabled) {
            return;
        }

        // stage one: each timed event whose delay has elapsed starts; running events are updated
        for (int i = 0; i < stageOneEvents.length; i++) {
            DelayedEvent e = stageOneEvents[i];
            if (e.isTimed()) {
                if (e.advance(delta)) {
                    startEvent(e);
                }
            } else {
                e.update(delta);
            }
        }

        // stage two: find the most overdue due event; running events are updated and mark the stage busy
        DelayedEvent topA = null;
        boolean stageTwoBusy = false;
        // Starts below any overdue amount a due event reports outside instant mode, which is zero
        // or more, so the first due event becomes the candidate.
        float maxA = -1f;
        for (int i = 0; i < stageTwoEvents.length; i++) {
            DelayedEvent e = stageTwoEvents[i];
            if (e.isTimed()) {
                if (e.advance(delta)) {
                    float r = e.remainingTime();
                    // The comparison is strict, so on equal overdue amounts the event listed
                    // earlier in the array keeps the slot.
                    if (maxA < r) {
                        maxA = r;
                        topA = e;
                    }
                }
            } else {
                e.update(delta);
                stageTwoBusy = true;
            }
        }

        // stage three: same tracking
        DelayedEvent topB = null;
        boolean stageThreeBusy = false;
        // Uses the same floor as maxA. If neither stage has a due event, both values stay -1 and
        // the comparison below is a tie. The stage-three branch then runs, finds topB null, and
        // starts nothing.
        float maxB = -1f;
        for (int i = 0; i < stageThreeEvents.length; i++) {
            DelayedEvent e = stageThreeEvents[i];
            if (e.isTimed()) {
                if (e.advance(delta)) {
                    float r = e.remainingTime();
                    if (maxB < r) {
                        maxB = r;
                        topB = e;
                    }
                }
            } else {
                e.update(delta);
                stageThreeBusy = true;
            }
        }

        // start the more overdue candidate of the two stages
        if (maxA > maxB) {
            // stage two starts unless a stage-three event is running
            if (!stageThreeBusy && topA != null) {
                // Only a running stage-three event blocks this start; a running stage-two event
                // does not. For example, a best overdue of 3 in stage two against 1.5 in stage
                // three lands here.
                startEvent(topA);
            }
        } else {
            // stage three (also on ties) starts only when neither stage has a running event
            if (!stageThreeBusy && !stageTwoBusy && topB != null) {
                // Candidates that are not started keep their elapsed time and compete again on the
                // next update, ranking higher as they grow more overdue.
                startEvent(topB);
            }
        }
    }

    private void startEvent(DelayedEvent event) {
        if (event != null) {
            // activate() also draws the next delay and zeroes elapsed, so the timer is reset when
            // the event starts, not when it ends.
            event.activate();
            System.out.println(">>> Starting event : " + event.getClass().getSimpleName());
        }
    }

    public void enable() {
        enabled = true;
    }

    public void start() {
        restartAll(stageOneEvents);
        restartAll(stageTwoEvents);
        restartAll(stageThreeEvents);
    }

    public void stop() {
        enterAll(stageOneEvents);
        enterAll(stageTwoEvents);
        enterAll(stageThreeEvents);
        // Cleared only after enter() has run on every event.
        suppressed.clear();
    }

    private void restartAll(DelayedEvent[] eventsArray) {
        for (int i = 0; i < eventsArray.length; i++) {
            eventsArray[i].restart();
        }
    }

    private void enterAll(DelayedEvent[] eventsArray) {
        for (int i = 0; i < eventsArray.length; i++) {
            eventsArray[i].enter();
        }
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public void finish() {
        exitAll(stageOneEvents);
        exitAll(stageTwoEvents);
        exitAll(stageThreeEvents);
    }

    private void exitAll(DelayedEvent[] eventsArray) {
        for (int i = 0; i < eventsArray.length; i++) {
            eventsArray[i].exit();
        }
    }

}
