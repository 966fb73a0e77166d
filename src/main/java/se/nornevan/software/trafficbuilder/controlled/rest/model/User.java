/*
 * A player's server account: its object id, display name, the device it was registered from, the
 * client's game version and how many maps the player has uploaded. Sent to register or rename,
 * and returned by registration and login.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class User {

    private long objectId;
    private String name;
    private String registeredDevice;
    private int gameVersion;
    private int maps;

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegisteredDevice() {
        return registeredDevice;
    }

    public void setRegisteredDevice(String registeredDevice) {
        this.registeredDevice = registeredDevice;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }

    public int getMaps() {
        return maps;
    }

    /** Kept in step on the client after an upload (+1) or a delete (-1). */
    public void setMaps(int maps) {
        this.maps = maps;
    }
}
