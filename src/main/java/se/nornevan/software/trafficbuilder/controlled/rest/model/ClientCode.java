/*
 * Request body of DataServer.sendCode: a code typed into the options' command prompt, or the
 * "lang<code>" language report, with the device and client it comes from.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class ClientCode {

    private String code;
    private String deviceid;
    private String clientid;

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }
}
