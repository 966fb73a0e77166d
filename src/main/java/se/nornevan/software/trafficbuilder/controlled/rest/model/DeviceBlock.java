/*
 * Answer of DataServer.getIsBlockedDevice: the blocked device's id and the reason shown to the
 * player. A block applies only when deviceid equals the asking device's id.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class DeviceBlock {

    private String deviceid;
    private String msg;

    public String getDeviceid() {
        return deviceid;
    }

    public String getMsg() {
        return msg;
    }
}
