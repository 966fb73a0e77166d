/*
 * The weather a cheat code forces on every map. While forcedWeather is null each map keeps its
 * own weather.
 */
package se.nornevan.software.trafficbuilder.engine.weather;

public final class WeatherSettings {

    public enum WeatherType {
        CLEAR,
        RAIN,
        THUNDER,
        FOG
    }

    public static WeatherType forcedWeather = null;

    private WeatherSettings() {
    }
}
