/*
 * validate keeps at most one ValidationTask waiting: a task that has not started is pointed at the
 * new road and message holder; otherwise it is cancelled and a new task is submitted, chained to
 * the previous AsyncResult so it waits until that one finishes. A running task first puts the
 * editor into editing mode on the GL thread. It then checks the candidate against each road
 * element in the game context, using RoadCurves and the two-entry slots array, and stops at the
 * first failure it records. The result goes back to the GL thread as the editor title: null when
 * the messages are valid, else the localized fail reason.
 */
package se.nornevan.software.trafficbuilder.controlled.state.mode.connect.validation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.ramp.RampCandidate;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.menu.editor.TurnEditor;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.model.traffic.CornerSlot;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;

/**
 * Checks a road element against the other roads on a background thread
 * and reports the result to the editor.
 */
public class PlacementValidator {

    private final AsyncExecutor executor;
    private final TurnEditor level;
    private final GameContext settings;
    /**
     * The most recently submitted task; validate retargets or cancels only this one.
     */
    private ValidationTask validator;
    /**
     * Filled by RoadCurves for each pair and read back by the task; every task uses this single
     * array.
     */
    private final CornerSlot[] slots;
    /**
     * AsyncResult of the last submitted task, handed to the next task so it can wait for that task
     * to finish.
     */
    private AsyncResult<Void> pendingTask;
    /**
     * The latest result holder; each task copies it when created or retargeted, so later calls do
     * not change where a running task writes.
     */
    private RampCandidate messages;

    public PlacementValidator( TurnEditor level, GameContext settings, AsyncExecutor executor ) {
        this.slots = new CornerSlot[2];
        this.level = level;
        this.settings = settings;
        this.executor = executor;
    }

    public void validate( RoadElement road, RampCandidate messages ) {
        // Set first because both the retarget and the new task read this field.
        this.messages = messages;

        // Retarget the queued task if it has not started, else cancel it and queue a new one
        if( validator == null || !validator.retarget(road) ) {
            if( validator != null ) {
                // Cancelling only sets a flag; the old task returns at its next check, and
                // reportResult posts nothing for it.
                validator.cancel();
            }

            validator = new ValidationTask(road, pendingTask);
            pendingTask = executor.submit(validator);
        }
    }

    private class ValidationTask implements AsyncTask {

        /**
         * Volatile because validate sets it from the caller's thread while call polls it on the
         * executor thread.
         */
        private volatile boolean cancelled = false;
        /**
         * Read and written only while holding the task's lock, so retarget and the start in call
         * agree on whether the swap may happen.
         */
        private boolean started = false;
        private final AsyncResult<Void> onDone;
        private RoadElement current;
        private RampCandidate messages;

        public ValidationTask( RoadElement current, AsyncResult<Void> onDone ) {
            this.onDone = onDone;
            this.current = current;
            this.messages = PlacementValidator.this.messages;
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * Returns true when the swap happened. Example: a task still waiting for its predecessor
         * takes the new road and returns true; once started it returns false, and validate cancels
         * it and submits a new one.
         */
        public synchronized boolean retarget( RoadElement current ) {
            if( !started ) {
                this.current = current;
                this.messages = PlacementValidator.this.messages;
            }

            return !started;
        }

        @Override
        public Void call() {
            // Wait for the previous scheduled job
            while( onDone != null && !onDone.isDone() && !cancelled ) {
            }
            // A task cancelled while waiting exits before touching the editor.
            if( cancelled ) {
                return null;
            }
            // Editing mode is requested before started is set, and it runs on the GL thread
            // through postRunnable.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    level.setEditing(true); // call this on GL thread!
                }
            });
            // From here on retarget refuses, so current and messages stay fixed for the rest of
            // the run.
            synchronized( this ) {
                started = true;
            }

            // Cancellation is checked before each element, so a replaced task stops early.
            for( int i = 0; i < settings.getRoadElements().size(); ++i ) {
                if( cancelled ) {
                    return null;
                }
                RoadElement other = (RoadElement)settings.getRoadElements().get(i);
                // When no connection is found, a filled slot counts as a collision only if
                // Geometry.isNear, with 1.0F, finds none of the four end pairings near; touching
                // ends are allowed.
                if( !RoadCurves.connectRoadPairWithSlotsAt(settings, other, current, slots, 1) ) {
                    // If it cant be placed in a slot, it should at least be free of endpoint collision
                    for( int slot = 0; slot < slots.length;++ slot ) {
                        if( slots[slot] != null ) {
                            if( !Geometry.isNear(other.getFirstNode(), current.getLastNode(), 1.0F) &&
                                    !Geometry.isNear(other.getLastNode(), current.getLastNode(), 1.0F) &&
                                    !Geometry.isNear(other.getLastNode(), current.getFirstNode(), 1.0F) &&
                                    !Geometry.isNear(other.getFirstNode(), current.getFirstNode(), 1.0F) )
                            {
                                // The first failure ends the whole check; later elements are not
                                // examined.
                                messages.setFailReason("qBECollision");
                                reportResult();
                                return null;
                            }
                        }
                    }
                }
                else {
                    // If it can be placed in a slot, it cant be on a different layer
                    for( int slot = 0;slot < slots.length;++ slot ) {
                        if( slots[slot] != null ) {
                            // A connectable pair on different layers is rejected even though a
                            // slot was found.
                            if( other.getLayer() != current.getLayer() ) {
                                messages.setFailReason("qBECollisionRamp");
                                reportResult();
                                return null;
                            }
                        }
                    }
                }
            }

            // Reached only when no element recorded a failure; the title then follows whatever
            // state messages holds.
            reportResult();

            return null;
        }

        /**
         * Skipped when cancelled, so the title shows only results from a task that was not
         * replaced; the update is posted to the GL thread like setEditing.
         */
        private void reportResult() {
            if( cancelled ) {
                return;
            }
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if( messages.isValid() ) {
                        level.setTitle((String)null);
                    }
                    else {
                        level.setTitle(Strings.get(messages.getFailReason()));
                    }
                }
            });
        }
    }
}
