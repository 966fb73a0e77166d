/*
 * Stand-in for the consent SDK's GDPRConsentInformationManager: one instance per process that
 * asks no server. The status is UNKNOWN (the stand-in form never loads, so no answer is ever
 * given). Whether consent is required follows the device's region, where the SDK's server goes by
 * where the device is: REQUIRED in the European Economic Area, NOT_REQUIRED elsewhere and UNKNOWN
 * when the device's locale names no country. A status update answers onStatusChanged(UNKNOWN) on
 * the main thread.
 */
package com.epomapps.android.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epomapps.android.consent.model.GDPRConsentIsRequiredStatus;
import com.epomapps.android.consent.model.GDPRConsentStatus;

import java.util.Arrays;
import java.util.List;

public final class GDPRConsentInformationManager {

    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES",
            "FI", "FR", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT",
            "RO", "SE", "SI", "SK");

    private static GDPRConsentInformationManager instance;

    private Context context;

    private GDPRConsentInformationManager() {
    }

    public static synchronized GDPRConsentInformationManager getInstance(Context context) {
        if (instance == null) {
            instance = new GDPRConsentInformationManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public GDPRConsentStatus getGDPRConsentStatus() {
        return GDPRConsentStatus.UNKNOWN;
    }

    public GDPRConsentIsRequiredStatus getGDPRConsentIsRequiredStatus() {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        if (country.isEmpty()) {
            return GDPRConsentIsRequiredStatus.UNKNOWN;
        }
        return EEA.contains(country) ? GDPRConsentIsRequiredStatus.REQUIRED : GDPRConsentIsRequiredStatus.NOT_REQUIRED;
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
