/*
 * The kinds of world condition a map or a simulation sets: the season, how traffic is generated
 * and the weather.
 */
package se.nornevan.software.trafficbuilder.game.world;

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
}
