/*
 * Stand-in for the AdClient SDK's AdResponse: one answer of the ad server (an ad, an outside
 * network to ask, or an error) with its assets and tracking data. The stand-in SDK never gets an
 * answer from a server; the only ones it reads are the SDK's own test ads (TestNativeAds), whose
 * beacons are kept as the tracking data.
 */
package com.nordenor.android.sdk.nativeads;

import com.nordenor.android.sdk.nativeads.asset.AssetType;
import com.nordenor.android.sdk.nativeads.asset.ImageAsset;
import com.nordenor.android.sdk.nativeads.asset.VideoAsset;
import com.nordenor.android.sdk.type.AdNetworkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class AdResponse {

    private final Map<AssetType, String> textAssets = new EnumMap<AssetType, String>(AssetType.class);
    private final List<ImageAsset> imageAssets = new ArrayList<ImageAsset>();
    private final List<VideoAsset> videoAssets = new ArrayList<VideoAsset>();
    private String type;
    private long bannerId;
    private int placementId;
    private int refreshInterval = -1;
    private String networkName;
    private AdNetworkConfig appNetwork;
    private AdNetworkNativeAd networkAdapter;
    private String errorMessage;
    private String trackingData;
    private String clickUrl;
    private String privacyPolicyUrl;
    private String rawResponse;
    private ImageAsset iconAsset;
    private ImageAsset privacyIconAsset;

    /** Reads a native ad answer in the server's JSON form. */
    public AdResponse(String json) throws JSONException {
        JSONObject ad = new JSONObject(json);
        rawResponse = json;
        type = ad.getString("type");
        bannerId = ad.optLong("bannerId");
        placementId = ad.optInt("placementId");
        clickUrl = ad.optString("clickUrl", null);
        trackingData = ad.optJSONArray("beacons") == null ? null : ad.getJSONArray("beacons").toString();
        String[] keys = {"title", "description", "ctaText", "rating"};
        AssetType[] assets = {AssetType.TITLE_TEXT, AssetType.DESCRIPTION_TEXT, AssetType.CALL_TO_ACTION_TEXT, AssetType.RATING};
        for (int i = 0; i < keys.length; i++) {
            if (ad.has(keys[i])) {
                textAssets.put(assets[i], ad.getString(keys[i]));
            }
        }
        JSONArray icons = ad.optJSONArray("icons");
        if (icons != null && icons.length() > 0) {
            iconAsset = new ImageAsset(icons.getJSONObject(0).getString("url"));
        }
        JSONArray images = ad.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            imageAssets.add(new ImageAsset(images.getJSONObject(i).getString("url")));
        }
        JSONArray videos = ad.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            videoAssets.add(new VideoAsset(videos.getJSONObject(i).getString("url")));
        }
    }

    /** "native", "appNetwork" or "error". */
    public String getType() {
        return type;
    }

    public long getBannerId() {
        return bannerId;
    }

    public int getPlacementId() {
        return placementId;
    }

    /** Seconds; negative when the server gave none, 0 for "never refresh". */
    public int getRefreshInterval() {
        return refreshInterval;
    }

    public String getNetworkName() {
        return networkName;
    }

    /** The outside network to ask, or null for the server's own ad. */
    public AdNetworkConfig getAppNetwork() {
        return appNetwork;
    }

    public AdNetworkNativeAd getNetworkAdapter() {
        return networkAdapter;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getTrackingData() {
        return trackingData;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public Map<AssetType, String> getTextAssets() {
        return textAssets;
    }

    public List<ImageAsset> getImageAssets() {
        return imageAssets;
    }

    public List<VideoAsset> getVideoAssets() {
        return videoAssets;
    }

    public ImageAsset getIconAsset() {
        return iconAsset;
    }

    public void setIconAsset(ImageAsset iconAsset) {
        this.iconAsset = iconAsset;
    }

    public ImageAsset getPrivacyIconAsset() {
        return privacyIconAsset;
    }

    public void setPrivacyIconAsset(ImageAsset privacyIconAsset) {
        this.privacyIconAsset = privacyIconAsset;
    }
}
