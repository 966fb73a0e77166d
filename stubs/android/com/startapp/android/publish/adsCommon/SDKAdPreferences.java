/*
 * Stand-in for the StartApp SDK's SDKAdPreferences: the targeting values handed to
 * StartAppSDK.init. It only keeps what it is given.
 */
package com.startapp.android.publish.adsCommon;

public class SDKAdPreferences {

    private int age;
    private Gender gender;

    public SDKAdPreferences setAge(int age) {
        this.age = age;
        return this;
    }

    public SDKAdPreferences setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public enum Gender {
        MALE,
        FEMALE
    }
}
