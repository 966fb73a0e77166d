/*
 * Stand-in for the PubNative SDK's PNAdTargetingModel: plain public targeting fields the caller
 * fills in before handing the model to Pubnative.setTargeting.
 */
package net.pubnative.sdk.core.request;

import java.util.List;

public class PNAdTargetingModel {

    public Integer age;
    public String gender;
    public List<String> interests;
}
