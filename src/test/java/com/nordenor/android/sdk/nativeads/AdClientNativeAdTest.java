/*
 * Loads a native ad with test ads switched on and checks what it holds: text assets, an icon, one
 * image, a video, and impression and click beacons whose URLs carry the banner and placement ids.
 * It then drives the static image display through two failures, an image that cannot load and a
 * null view. The Configuration fields are static, so they are set before the ad is built and put
 * back in finally. The main looper is idled after load and after the first displayImage so that
 * the listener callbacks have run before they are checked.
 */
package com.nordenor.android.sdk.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.nordenor.android.sdk.Configuration;
import com.nordenor.android.sdk.nativeads.asset.AssetType;
import com.nordenor.android.sdk.type.ParamsType;

/**
 * A native ad loaded with the SDK's test ads switched on (Configuration), so that it is built from
 * one of TestNativeAds' video ads, and the ways its images fail to show.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClientNativeAdTest {

    @Test
    public void aTestAdHoldsItsAssetsAndBeaconsAndAnImageItCannotLoadGoesToItsErrorPath() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        // A percent of 1 together with videos switched on makes the load build a test video ad;
        // both values stay set for the whole process, which is why the finally block resets them.
        Configuration.testAdsPercent = 1;
        Configuration.testAdsVideos = true;
        try {
            AdClientNativeAd nativeAd = new AdClientNativeAd(activity);
            HashMap<ParamsType, Object> configuration = new HashMap<>();
            configuration.put(ParamsType.AD_PLACEMENT_KEY, "native");
            configuration.put(ParamsType.AD_SERVER_URL, "http://ads.example/");
            nativeAd.setConfiguration(activity, configuration);
            nativeAd.setClientNativeAdListener(new ClientNativeAdListener() {
                @Override
                public void onLoadingAd(AdClientNativeAd ad, boolean loaded, String message, boolean isMainThread) {
                    events.add("loaded " + loaded);
                }

                @Override
                public void onFailedToReceiveAd(AdClientNativeAd ad, String message, boolean isMainThread) {
                    events.add("failed " + message);
                }

                @Override public void onClickedAd(AdClientNativeAd ad, boolean isMainThread) { }
                @Override public void onImpressionAd(AdClientNativeAd ad, boolean isMainThread) { }
                @Override public void onRefreshedAd(AdClientNativeAd ad, RefreshType type, String message, boolean isMainThread) { }
            });
            nativeAd.load(activity);
            // Runs the tasks queued on the main looper, so the listener's callbacks have run
            // before events is checked.
            shadowOf(Looper.getMainLooper()).idle();

            // Exactly one callback, a successful load; a failure would add a "failed ..." entry
            // and break this comparison.
            assertEquals(Arrays.asList("loaded true"), events);
            assertTrue(nativeAd.isAdLoaded());
            assertTrue(nativeAd.getTextAsset(AssetType.TITLE_TEXT).startsWith("Test title "));
            assertTrue(nativeAd.getTextAsset(AssetType.DESCRIPTION_TEXT).startsWith("Test description "));
            // The call-to-action text differs between test ads, so any one of the three is
            // accepted.
            assertTrue(Arrays.asList("Go to advertizer", "Install", "Install it").contains(nativeAd.getTextAsset(AssetType.CALL_TO_ACTION_TEXT)));
            assertEquals("4.0", nativeAd.getTextAsset(AssetType.RATING));
            String icon = nativeAd.getIconAsset(AssetType.ICON_IMAGE).getUrl();
            assertEquals("http://cdn.example/files/5/445/1021/du3Dme6ovCo.jpg", icon);
            // The video ad still carries exactly one image asset, used below for the display
            // check.
            assertEquals(1, nativeAd.getImageAssets().size());
            assertTrue(nativeAd.getVideoAssets().get(0).getUrl().endsWith(".mp4"));
            // Each beacon names the ad's banner and placement.
            JSONArray beacons = new JSONArray(nativeAd.getAdResponse().getTrackingData());
            // For example, a banner id 12 and a placement id 34 give "?b=12&p=34&"; the trailing &
            // keeps a longer placement id such as 345 from passing.
            String ids = "?b=" + nativeAd.getAdResponse().getBannerId() + "&p=" + nativeAd.getPlacementId() + "&";
            // The beacons are checked by position: the impression first, then the click.
            JSONObject impression = beacons.getJSONObject(0);
            JSONObject click = beacons.getJSONObject(1);
            assertEquals("impression", impression.getString("type"));
            assertTrue(impression.getString("url").contains("impression.gif" + ids));
            assertEquals("click", click.getString("type"));
            assertTrue(click.getString("url").contains("click.gif" + ids));

            final List<String> failed = new ArrayList<>();
            // Both outcomes are recorded in the same list, so an image that did show would add a
            // "shown" entry and the final comparison would fail.
            ClientNativeAdImageListener images = new ClientNativeAdImageListener() {
                @Override
                public void onShowImageSuccess(ImageView imageView, String url) {
                    failed.add("shown " + url);
                }

                @Override
                public void onShowImageFailed(ImageView imageView, String url, ImageDisplayError error) {
                    failed.add(error.getErrorType() + " " + url);
                }
            };
            String image = nativeAd.getImageAssets().get(0).getUrl();
            // The image's failure is reported as NETWORK only after the looper is idled on the
            // next line.
            AdClientNativeAd.displayImage(new ImageView(activity), image, images);
            shadowOf(Looper.getMainLooper()).idle();
            // The null view is reported as VIEW_IS_NULL without idling the looper, since the
            // assertion follows at once.
            AdClientNativeAd.displayImage(null, icon, images);
            assertEquals(Arrays.asList("NETWORK " + image, "VIEW_IS_NULL " + icon), failed);
        } finally {
            // Resets the globals to 0 and false even when an assertion above has failed.
            Configuration.testAdsPercent = 0;
            Configuration.testAdsVideos = false;
        }
    }
}
