/*
 * Request body of UserHandler.loginUser: the device the login comes from and the client's game
 * version. The credentials themselves travel in the Authorization header.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class LoginData {

    private String registeredDevice;
    private int gameVersion;

    public void setRegisteredDevice(String registeredDevice) {
        this.registeredDevice = registeredDevice;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }
}
