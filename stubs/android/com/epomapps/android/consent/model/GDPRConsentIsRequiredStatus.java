/*
 * Stand-in for the consent SDK's GDPRConsentIsRequiredStatus: whether the user must be asked for
 * consent. The stand-in manager answers it from the device's region.
 */
package com.epomapps.android.consent.model;

public enum GDPRConsentIsRequiredStatus {
    REQUIRED,
    NOT_REQUIRED,
    UNKNOWN
}
