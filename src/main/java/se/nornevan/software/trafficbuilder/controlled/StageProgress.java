/*
 * Turns progress within one of several equal stages into overall progress from 0 to 1.
 */
package se.nornevan.software.trafficbuilder.controlled;

public class StageProgress {

    private int stageCount;

    private float progress;

    public void setStageCount(int stageCount) {
        this.stageCount = stageCount;
        // Changing the stage count also resets progress to 0.
        this.progress = 0f;
    }

    public void setProgress(int stageIndex, int count, int total) {
        // A total of zero gives NaN or infinity, and that value is passed on unchanged.
        setStageProgress(stageIndex, (float)count / (float)total);
    }

    public void setStageProgress(int stageIndex, float value) {
        if (stageIndex < 0 || stageIndex >= this.stageCount) {
            throw new IllegalArgumentException("Stage index not supported! Set when initialized.");
        }

        float step = 1f / (float) stageCount;
        // Example: with 4 stages, index 2 and value 0.5, progress is 2*0.25+0.125 = 0.625.
        progress = stageIndex * step + (step * value);
    }

    public float getProgress() {
        return progress;
    }

}
