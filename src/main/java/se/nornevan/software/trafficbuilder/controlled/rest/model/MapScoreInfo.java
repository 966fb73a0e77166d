/*
 * A map's online standing for the asking player: the top of the high-score table, the player's
 * own entry (null if none), the player's vote (+1, -1 or 0) and whether it is a favourite. A new
 * instance is the empty standing shown while offline: no scores, no vote.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

import java.util.ArrayList;
import java.util.List;

public class MapScoreInfo {

    private List<ServerHighscore> top = new ArrayList<ServerHighscore>();
    private ServerHighscore mine;
    private int vote;
    private boolean fav;

    public List<ServerHighscore> getTop() {
        return top;
    }

    public ServerHighscore getMine() {
        return mine;
    }

    public int getVote() {
        return vote;
    }

    public boolean isFav() {
        return fav;
    }
}
