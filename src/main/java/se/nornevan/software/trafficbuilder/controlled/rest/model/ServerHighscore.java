/*
 * One row of a map's online high-score table: the score, its rank (row, from 1) and the player
 * who made it.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class ServerHighscore {

    private int score;
    private int row;
    private String username;
    private long userId;

    public int getScore() {
        return score;
    }

    public int getRow() {
        return row;
    }

    public String getUsername() {
        return username;
    }

    public long getUserId() {
        return userId;
    }
}
