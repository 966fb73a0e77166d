/*
 * Stand-in for the Volley library's VolleyError (bundled in the AdClient SDK): the error a failed
 * request reports.
 */
package com.nordenor.android.sdk.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }
}
