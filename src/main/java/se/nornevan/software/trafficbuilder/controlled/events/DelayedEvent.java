/*
 * Gives each scheduled event a randomly drawn delay and a timer, and supplies road-walking and
 * tracker helpers for subclasses. The scheduler calls advance() each update while isTimed() is
 * true. When advance() returns true, the scheduler calls activate(), which draws a new delay and
 * zeroes elapsed. After that the scheduler calls update() for as long as the subclass reports
 * isTimed() false, and it uses remainingTime() to rank events that are due.
 */
package se.nornevan.software.trafficbuilder.controlled.events;

import java.util.List;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public abstract class DelayedEvent {

    public static boolean instantMode = false;  // when set, every event is due at once

    /**
     * Set by randomizeTarget(). Until restart() or activate() runs it stays 0, so an untouched
     * event is due on its first advance() with a non-negative delta.
     */
    private float targetDuration;
    private float elapsed = 0f;

    private final float minDuration;
    private final float maxDuration;

    /** Creates an event whose delay is picked at random between minDuration and maxDuration. */
    public DelayedEvent(float minDuration, float maxDuration) {
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    public abstract boolean isTimed();  // true while the event waits for its delay; false while update() is called instead

    public abstract void enter();

    public abstract void update(float delta);  // called each scheduler update while isTimed() is false

    public abstract void exit();

    private void randomizeTarget() {
        elapsed = 0f;
        // Linear pick between the bounds. With bounds 60 and 120 and a draw of 0.25, the delay is
        // 60 + 0.25 × 60 = 75.
        targetDuration = minDuration + Units.random() * (maxDuration - minDuration);
    }

    public void restart() {
        randomizeTarget();
    }

    /** Picks a new delay and resets the elapsed time. */
    public void activate() {
        randomizeTarget();
    }

    /** Accumulates elapsed time; returns true when the delay has elapsed. */
    public boolean advance(float delta) {
        if (instantMode) {
            return true;
        }
        elapsed += delta;
        // Elapsed keeps growing while the event is due but not started, so it ranks as more
        // overdue on later updates.
        return elapsed >= targetDuration;
    }

    public void complete() {
        elapsed = targetDuration;
    }

    public float remainingTime() {
        if (instantMode) {
            return Units.random();
        }
        // Positive by how far elapsed has passed the target, zero at the moment it becomes due,
        // and negative before that. For example, target 75 and elapsed 78 give 3.
        return elapsed - targetDuration;
    }

    // ---- road topology helpers ----

    /**
     * Returns the only non-reversed segment reached through the node's previous links, or null.
     * Null means: no such segment, more than one, or one of them is turnable or starts at a node without previous links.
     */
    protected static RoadElement findOnlyOutgoing(RoadNode junction) {
        RoadElement found = null;
        for (int i = 0; i < junction.getPrevCount(); i++) {
            RoadElement r = junction.getPrevLink(i).getNode().getSegment();
            if (r.isReversed()) {
                continue;
            }
            if (r.isTurnable() || r.getFirstNode().getPrevCount() == 0) {
                // Returning here rejects the whole node, even if a qualifying segment was already
                // found.
                return null;
            }
            if (found != null) {
                return null;
            }
            found = r;
        }
        return found;
    }

    /**
     * Returns the only non-reversed segment reached through the node's next links, or null.
     * Null means: no such segment, more than one, or one of them is turnable or ends at a node without next links.
     */
    protected static RoadElement findOnlyIncoming(RoadNode junction) {
        RoadElement found = null;
        for (int i = 0; i < junction.getNextCount(); i++) {
            RoadElement r = junction.getNextLink(i).getNode().getSegment();
            if (r.isReversed()) {
                continue;
            }
            if (r.isTurnable() || r.getLastNode().getNextCount() == 0) {
                return null;
            }
            if (found != null) {
                return null;
            }
            found = r;
        }
        return found;
    }

    /**
     * Returns true if none of the given objects are in the tracker.
     */
    protected boolean noneContained(ObjectTracker tracker, List<Object> objects) {
        for (int i = 0; i < objects.size(); i++) {
            // Membership follows List.contains, which uses equals(). An empty list yields true.
            if (tracker.contains(objects.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds all given objects to the tracker.
     */
    protected void addAllTo(ObjectTracker tracker, List<Object> objects) {
        for (int i = 0; i < objects.size(); i++) {
            // There is no duplicate check, so an object already tracked is appended again, and
            // removeAllFrom then removes only one occurrence per call.
            tracker.add(objects.get(i));
        }
    }

    /**
     * Removes all given objects from the tracker.
     */
    protected void removeAllFrom(ObjectTracker tracker, List<Object> objects) {
        for (int i = 0; i < objects.size(); i++) {
            tracker.remove(objects.get(i));
        }
    }
}
