/*
 * Stand-in for the consent SDK's GDPRConsentInformationManager: one instance per process that
 * asks no server. The status is UNKNOWN and consent is NOT_REQUIRED; a status update answers
 * onStatusChanged(UNKNOWN) on the main thread, so callers never open a consent form.
 */
package com.epomapps.android.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epomapps.android.consent.model.GDPRConsentIsRequiredStatus;
import com.epomapps.android.consent.model.GDPRConsentStatus;

public final class GDPRConsentInformationManager {

    private static GDPRConsentInformationManager instance;

    private GDPRConsentInformationManager() {
    }

    public static synchronized GDPRConsentInformationManager getInstance(Context context) {
        if (instance == null) {
            instance = new GDPRConsentInformationManager();
        }
        return instance;
    }

    public GDPRConsentStatus getGDPRConsentStatus() {
        return GDPRConsentStatus.UNKNOWN;
    }

    public GDPRConsentIsRequiredStatus getGDPRConsentIsRequiredStatus() {
        return GDPRConsentIsRequiredStatus.NOT_REQUIRED;
    }

    public void requestGDPRConsentStatusUpdate(final OnGDPRConsentStatusChangedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStatusChanged(getGDPRConsentStatus());
            }
        });
    }
}
