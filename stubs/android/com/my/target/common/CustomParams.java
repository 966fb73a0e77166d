/*
 * Stand-in for the myTarget SDK's CustomParams: the targeting values attached to a request. It
 * only keeps what it is given; the stand-in views never send a request.
 */
package com.my.target.common;

public final class CustomParams {

    private int age;
    private int gender;
    private String lang;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
