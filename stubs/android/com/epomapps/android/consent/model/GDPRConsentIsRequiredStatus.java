/*
 * Stand-in for the consent SDK's GDPRConsentIsRequiredStatus: whether the user must be asked for
 * consent. The stand-in manager always answers NOT_REQUIRED, so no form is ever opened.
 */
package com.epomapps.android.consent.model;

public enum GDPRConsentIsRequiredStatus {
    REQUIRED,
    NOT_REQUIRED,
    UNKNOWN
}
