/*
 * Stand-in for the myTarget SDK's MyTargetPrivacy: remembers the user's consent flag, which the
 * SDK would attach to later requests. Nothing is sent.
 */
package com.my.target.common;

public final class MyTargetPrivacy {

    private static boolean userConsent;

    private MyTargetPrivacy() {
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}
