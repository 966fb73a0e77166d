/*
 * Stand-in for the consent SDK's GDPRConsentStatus: the user's answer to the consent form. The
 * stand-in manager never has an answer, so it always reports UNKNOWN.
 */
package com.epomapps.android.consent.model;

public enum GDPRConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
