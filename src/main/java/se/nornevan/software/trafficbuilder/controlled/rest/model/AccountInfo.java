/*
 * Request body of UserHandler.assignPassword: the password the player gives the current account
 * and whether password login is enabled for it. Sent as JSON by Retrofit's Gson converter.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class AccountInfo {

    private String password;
    private boolean enable;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
