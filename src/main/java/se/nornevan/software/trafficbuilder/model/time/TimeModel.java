/*
 * The clock of a run. Times are game seconds of the day (8:00 is 28800, see TimeUtils): the run
 * starts at the map's start time and lasts its duration. advance moves the clock on unless it is
 * paused; the time controls scrub it by setting the play time, the minutes played so far.
 */
package se.nornevan.software.trafficbuilder.model.time;

public class TimeModel {

    private static final int MINUTE = 60;
    private static final int DAY = 24 * 60 * MINUTE;

    private long startTime = TimeUtils.toTime(8, 0);
    private long duration = TimeUtils.toTime(2, 30);
    private double elapsed;
    private boolean paused;

    /**
     * The slider position for a play time: the minutes played, kept within what is left of the
     * start day. Start 23:00 with 90 minutes played gives 60.
     */
    public static float computeSliderValue(long startTime, int playTime) {
        long left = (DAY - startTime % DAY) / MINUTE;
        return Math.max(0, Math.min(playTime, left));
    }

    /** Starts the clock again at the given start time, running for the given duration. */
    public void reset(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
        reset();
    }

    /** Sets the clock back to the start time. */
    public void reset() {
        elapsed = 0;
        paused = false;
    }

    public void advance(float seconds) {
        if (!paused && seconds > 0f) {
            elapsed += seconds;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The current time of day in game seconds. */
    public long getTime() {
        return startTime + (long) elapsed;
    }

    /** Seconds since the start. */
    public float getElapsed() {
        return (float) elapsed;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return startTime + duration;
    }

    /** Whole minutes played since the start. */
    public int getPlayTime() {
        return (int) (elapsed / MINUTE);
    }

    /** Moves the clock to the given number of minutes after the start. */
    public void setPlayTime(int minutes) {
        elapsed = Math.max(0, minutes) * (double) MINUTE;
    }
}
