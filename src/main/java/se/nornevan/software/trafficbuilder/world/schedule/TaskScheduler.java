/*
 * Runs tasks after a delay in simulation time. The play screen calls update with the time of each
 * step, so scheduled tasks wait while the game is paused. A task runs once, on the first update at
 * or after its time, in the order the tasks fall due.
 */
package se.nornevan.software.trafficbuilder.world.schedule;

import java.util.ArrayList;
import java.util.List;

public final class TaskScheduler {

    private static TaskScheduler instance;

    private static final class Entry {
        final float dueAt;
        final Runnable task;

        Entry(float dueAt, Runnable task) {
            this.dueAt = dueAt;
            this.task = task;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private float now;

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    /** Runs the task once delay seconds of simulation time have passed. */
    public void schedule(float delay, Runnable task) {
        Entry entry = new Entry(now + Math.max(0f, delay), task);
        int i = entries.size();
        while (i > 0 && entries.get(i - 1).dueAt > entry.dueAt) {
            i--;
        }
        entries.add(i, entry);
    }

    /** Moves simulation time on and runs every task that has fallen due. */
    public void update(float delta) {
        now += delta;
        while (!entries.isEmpty() && entries.get(0).dueAt <= now) {
            entries.remove(0).task.run();
        }
    }
}
