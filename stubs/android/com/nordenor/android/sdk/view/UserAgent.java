/*
 * Stand-in for the AdClient SDK's UserAgent: the user-agent string the SDK would send with its
 * requests, taken from the system's http.agent property (no request is ever sent).
 */
package com.nordenor.android.sdk.view;

import android.content.Context;

public class UserAgent {

    private final String value;

    public UserAgent(Context context) {
        String agent = System.getProperty("http.agent");
        value = agent == null ? "" : agent;
    }
}
