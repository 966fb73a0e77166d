/*
 * Stand-in for the consent SDK's GDPRConsentFormListener: the events of a consent form. The
 * stand-in form has no content, so it only ever calls onConsentFormError.
 */
package com.epomapps.android.consent;

import com.epomapps.android.consent.model.GDPRConsentStatus;

public interface GDPRConsentFormListener {

    void onConsentFormLoaded();

    void onConsentFormError(String errorDescription);

    void onConsentFormOpened();

    void onConsentFormClosed(GDPRConsentStatus status, Boolean userPrefersAdFree);
}
