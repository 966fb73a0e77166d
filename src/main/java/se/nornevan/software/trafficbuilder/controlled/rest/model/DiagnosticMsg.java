/*
 * Answer of DataServer.getServerDownReason: the text the server gives for being unavailable,
 * shown to the player in the start-up and diagnosis dialogs.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class DiagnosticMsg {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
