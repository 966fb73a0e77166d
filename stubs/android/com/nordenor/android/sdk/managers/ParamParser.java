/*
 * Stand-in for the AdClient SDK's ParamParser: holds the configuration map an ad view or native
 * ad was given (never null, empty until withParams) and turns it into the request's key and
 * query string. The targeting it offers knows nothing about the user.
 */
package com.nordenor.android.sdk.managers;

import android.content.Context;

import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ParamParser {

    private final HashMap<ParamsType, Object> params = new HashMap<ParamsType, Object>();
    private final TargetingParams targetingParams = new TargetingParams();
    private final String api;

    public ParamParser(Context context, String api, int adIndex) {
        this(null, context, api, adIndex);
    }

    public ParamParser(AbstractAdClientView adView, Context context, String api, int adIndex) {
        this.api = api;
    }

    /** A configuration can be read whenever there is a context to read it for. */
    public static boolean canInitialize(Context context) {
        return context != null;
    }

    public ParamParser withParams(HashMap<ParamsType, Object> configuration) {
        if (configuration != null) {
            params.putAll(configuration);
        }
        return this;
    }

    public Map<ParamsType, Object> getParams() {
        return params;
    }

    /** The placement key, or "" when none is configured. */
    public String getKey() {
        Object key = params.get(ParamsType.AD_PLACEMENT_KEY);
        return key == null ? "" : key.toString();
    }

    public TargetingParams getTargetingParams() {
        return targetingParams;
    }

    /** "key=<placement key>&api=<api>", plus "&<name>=<value>" for a given extra pair. */
    public String buildQuery(String extraName, String extraValue) {
        StringBuilder query = new StringBuilder("key=").append(encode(getKey()))
                .append("&api=").append(encode(api));
        if (extraName != null && extraValue != null) {
            query.append('&').append(encode(extraName)).append('=').append(encode(extraValue));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
