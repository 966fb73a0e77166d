/*
 * Request body of HighscoreHandler.registerScore: the score reached on a map, the version of the
 * map it was reached on, and the play statistics ScoreCalculator gives for it (timer, overhead
 * and the vehicle figure derived from score, timer and overhead).
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class HighscoreUploadData {

    private int score;
    private long mapVersion;
    private long timer;
    private int overhead;
    private long vehicleInfo;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setMapVersion(long mapVersion) {
        this.mapVersion = mapVersion;
    }

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public void setOverhead(int overhead) {
        this.overhead = overhead;
    }

    public void setVehicleInfo(long vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }
}
