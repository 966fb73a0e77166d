/*
 * Stand-in for the consent SDK's OnGDPRConsentStatusChangedListener: told the outcome of
 * GDPRConsentInformationManager.requestGDPRConsentStatusUpdate.
 */
package com.epomapps.android.consent;

import com.epomapps.android.consent.model.GDPRConsentStatus;

public interface OnGDPRConsentStatusChangedListener {

    void onStatusChanged(GDPRConsentStatus status);

    void onFailed(String error);
}
