/*
 * The progress of one tutorial: whether the player has finished it. Game keeps one per tutorial and
 * saves it under its name.
 */
package se.nornevan.software.trafficbuilder.session;

public class AppSession {

    private final String name;
    private boolean finished;

    public AppSession(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
