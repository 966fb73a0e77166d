/*
 * Stand-in for the consent SDK's GDPRConsentForm: a form with no content. load() tells the
 * listener on the main thread that no form is available (onConsentFormError); show() does
 * nothing because the form never loads.
 */
package com.epomapps.android.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class GDPRConsentForm {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GDPRConsentFormListener listener;

    private GDPRConsentForm(GDPRConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsentFormError("No consent form available");
                }
            }
        });
    }

    public void show() {
        // The form never loads, so there is nothing to show.
    }

    public static final class Builder {

        private GDPRConsentFormListener listener;

        public Builder(Context context) {
        }

        public Builder withListener(GDPRConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public GDPRConsentForm build() {
            return new GDPRConsentForm(listener);
        }
    }
}
