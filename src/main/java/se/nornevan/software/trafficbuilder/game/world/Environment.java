/*
 * The world conditions a map is shown and simulated in: the time of day the light starts from,
 * which side of the road traffic keeps to, the weather and the season. The kinds of condition are
 * the nested enums. GameContext keeps one Environment; the renderer hands it to the draw context.
 */
package se.nornevan.software.trafficbuilder.game.world;

import se.nornevan.software.trafficbuilder.model.time.TimeUtils;

public class Environment {

    public enum Season {
        SUMMER
    }

    public enum TrafficMode {
        DYNAMIC
    }

    public enum Weather {
        CLEAR
    }

    private long timeOfDay = TimeUtils.toTime(12, 0);
    private boolean rightHandTraffic = true;
    private Weather weather = Weather.CLEAR;
    private Season season = Season.SUMMER;

    /** Sets every condition at once, as a map or the menu background starts. */
    public void apply(long timeOfDay, boolean rightHandTraffic, Weather weather, Season season) {
        this.timeOfDay = timeOfDay;
        this.rightHandTraffic = rightHandTraffic;
        this.weather = weather;
        this.season = season;
    }

    /** +1 when traffic keeps to the right, -1 when it keeps to the left; drawn offsets are multiplied by it. */
    public int getTrafficSide() {
        return rightHandTraffic ? 1 : -1;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }
}
