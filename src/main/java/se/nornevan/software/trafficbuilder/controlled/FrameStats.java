/*
 * Keeps running averages of frame and update durations, turns them into rates, and stores start,
 * end and last-sample timestamps that callers set. Each add method folds a sample into a mean
 * weighted by the number of samples so far, so older samples fade gradually.
 */
package se.nornevan.software.trafficbuilder.controlled;

public class FrameStats {

    private boolean enabled = true;

    private float frameAverage = 0;
    /**
     * Stays -1 until the first frame sample arrives, so a caller can tell that no rate exists yet.
     */
    private float frameRate = -1;

    private float updateAverage = 0;
    private float updateRate = -1;

    private int frameSamples = 0;
    private int updateSamples = 0;

    private long startTime = 0;
    private long endTime = 0;

    private long lastFrameTime = 0;
    private long lastUpdateTime = 0;

    public boolean isEnabled() {
        return enabled;
    }

    public void addFrameSample(float val) {
        // Example: an average of 0.02 over 100 samples plus a new 0.03 gives (0.02*100+0.03)/101 ≈
        // 0.0201, a rate of about 49.8. A first sample of 0 makes the float rate infinite.
        frameAverage = ((frameAverage * frameSamples) + val) / (frameSamples + 1);
        frameRate = 1f / frameAverage;

        // The count stops at 100, so each new sample keeps a weight of at least 1/101 instead of
        // shrinking toward zero.
        if (frameSamples < 100) {
            frameSamples++;
        }
    }

    public void addUpdateSample(float val) {
        updateAverage = ((updateAverage * updateSamples) + val) / (updateSamples + 1);
        updateRate = 1f / updateAverage;

        if (updateSamples < 100) {
            updateSamples++;
        }
    }

    public float getFrameRate() {
        return frameRate;
    }

    public float getUpdateRate() {
        return updateRate;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setLastFrameTime(long lastFrameTime) {
        this.lastFrameTime = lastFrameTime;
    }

    public long getLastFrameTime() {
        return lastFrameTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

}
